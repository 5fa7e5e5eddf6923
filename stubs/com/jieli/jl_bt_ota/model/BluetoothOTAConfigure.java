// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_bt_ota.model;

/** Settings of the OTA manager; the firmware file is the image that startOTA sends. */
public class BluetoothOTAConfigure {
    private int priority, timeoutMs = 3000;
    private boolean useAuthDevice, useReconnect;
    private String firmwareFilePath;

    public static BluetoothOTAConfigure createDefault() {
        return new BluetoothOTAConfigure();
    }

    public BluetoothOTAConfigure setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BluetoothOTAConfigure setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
        return this;
    }

    /** How long an OTA block may take to send before the OTA fails. */
    public BluetoothOTAConfigure setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public int getTimeoutMs() { return timeoutMs; }

    /** With reconnect, the manager reconnects the watch itself after it rebooted into the new firmware. */
    public BluetoothOTAConfigure setUseReconnect(boolean useReconnect) {
        this.useReconnect = useReconnect;
        return this;
    }

    public boolean isUseReconnect() { return useReconnect; }

    public BluetoothOTAConfigure setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
        return this;
    }

    public String getFirmwareFilePath() { return firmwareFilePath; }
}
