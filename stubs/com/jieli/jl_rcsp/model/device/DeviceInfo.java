// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.device;

/** The connected watch's state as read at connection time. */
public class DeviceInfo {
    private final int expandMode;
    private final boolean mandatoryUpgrade;

    public DeviceInfo(int expandMode, boolean mandatoryUpgrade) {
        this.expandMode = expandMode;
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    /** 1 while a resource update is unfinished, else 0. */
    public int getExpandMode() { return expandMode; }

    /** True while the watch waits in forced-upgrade mode for a firmware OTA. */
    public boolean isMandatoryUpgrade() { return mandatoryUpgrade; }
}
