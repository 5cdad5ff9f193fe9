// Stand-in for the host's tracing library (com.cisco.services.tracing): an unconditional trace, always written.
package com.cisco.services.tracing;

public class Trace {
    private final TraceManager manager;
    private final String subFacility;
    private final int level;
    private String mnemonic = "";

    Trace(TraceManager manager, String subFacility, int level) {
        this.manager = manager;
        this.subFacility = subFacility;
        this.level = level;
    }

    public void setDefaultMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    boolean isOn() {
        return true;
    }

    public void println(String message) {
        if (isOn())
            manager.write(subFacility, level, mnemonic, message);
    }

    public void println(String message, String cause) {
        println(message + " (" + cause + ")");
    }
}
