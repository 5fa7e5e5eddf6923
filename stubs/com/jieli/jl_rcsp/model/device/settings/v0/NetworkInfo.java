// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.device.settings.v0;

/** The watch's 4G module: firmware version and whether a module OTA runs. */
public class NetworkInfo {
    private final int version;
    private final boolean otaRunning;

    public NetworkInfo(int version, boolean otaRunning) {
        this.version = version;
        this.otaRunning = otaRunning;
    }

    @Override
    public String toString() {
        return "NetworkInfo{version=" + version + ", otaRunning=" + otaRunning + "}";
    }
}
