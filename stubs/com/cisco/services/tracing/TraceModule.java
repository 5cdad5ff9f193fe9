// Stand-in for the host's tracing library (com.cisco.services.tracing): a module that registers for tracing.
package com.cisco.services.tracing;

public interface TraceModule {
    String getTraceModuleName();
}
