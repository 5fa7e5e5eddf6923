// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.device;

public class BatteryInfo {
    private final int battery;

    public BatteryInfo(int battery) {
        this.battery = battery;
    }

    /** Battery level in percent. */
    public int getBattery() { return battery; }
}
