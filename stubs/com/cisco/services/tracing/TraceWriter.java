// Stand-in for the host's tracing library (com.cisco.services.tracing): where trace lines go.
package com.cisco.services.tracing;

public interface TraceWriter {
    void println(String line);

    void flush();
}
