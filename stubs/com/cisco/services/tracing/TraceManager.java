// Stand-in for the host's tracing library (com.cisco.services.tracing): hands out a module's traces.
package com.cisco.services.tracing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TraceManager {
    private final String moduleName;
    private final TraceWriterManager writerManager = new TraceWriterManager();
    private final Vector subFacilities = new Vector();

    TraceManager(String moduleName) {
        this.moduleName = moduleName;
    }

    public TraceWriterManager getTraceWriterManager() {
        return writerManager;
    }

    public void addSubFacilities(String[] names) {
        for (int i = 0; i < names.length; i++)
            subFacilities.addElement(names[i]);
    }

    public Trace getUnconditionalTrace(int level) {
        return new Trace(this, null, level);
    }

    public ConditionalTrace getConditionalTrace(int level) {
        return new ConditionalTrace(this, null, level);
    }

    public ConditionalTrace getConditionalTrace(String subFacility, int level) {
        if (!subFacilities.contains(subFacility))
            throw new IllegalArgumentException("unknown sub-facility " + subFacility);
        return new ConditionalTrace(this, subFacility, level);
    }

    synchronized void write(String subFacility, int level, String mnemonic, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        writerManager.println(time + " " + moduleName + (subFacility == null ? "" : "." + subFacility)
                              + " " + level + " " + mnemonic + ": " + message);
    }
}
