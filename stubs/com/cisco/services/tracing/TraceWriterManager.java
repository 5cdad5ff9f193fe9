// Stand-in for the host's tracing library (com.cisco.services.tracing): holds a module's writers.
package com.cisco.services.tracing;

public class TraceWriterManager {
    private TraceWriter[] writers = new TraceWriter[0];

    public void setTraceWriters(TraceWriter[] writers) {
        this.writers = writers;
    }

    void println(String line) {
        for (int i = 0; i < writers.length; i++)
            if (writers[i] != null)
                writers[i].println(line);
    }
}
