// Stand-in for the host's tracing library (com.cisco.services.tracing): registers a module for tracing.
package com.cisco.services.tracing;

public class TraceManagerFactory {
    public static TraceManager registerModule(TraceModule module) {
        return new TraceManager(module.getTraceModuleName());
    }
}
