// Stand-in for the host's tracing library (com.cisco.services.tracing): a trace written while enabled; it starts enabled.
package com.cisco.services.tracing;

public class ConditionalTrace extends Trace {
    private boolean enabled = true;

    ConditionalTrace(TraceManager manager, String subFacility, int level) {
        super(manager, subFacility, level);
    }

    boolean isOn() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
