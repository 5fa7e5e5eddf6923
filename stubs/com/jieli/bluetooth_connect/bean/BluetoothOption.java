// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.bean;

import java.util.UUID;

/** Settings of the Bluetooth manager. */
public class BluetoothOption {
    private int priority, mtu = 23, bleScanStrategy;
    private boolean useMultiDevice, needChangeBleMtu, reconnect;
    private UUID service, read, write;

    public static BluetoothOption createDefaultOption() {
        return new BluetoothOption();
    }

    public BluetoothOption setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() { return priority; }

    public BluetoothOption setUseMultiDevice(boolean useMultiDevice) {
        this.useMultiDevice = useMultiDevice;
        return this;
    }

    public BluetoothOption setNeedChangeBleMtu(boolean needChangeBleMtu) {
        this.needChangeBleMtu = needChangeBleMtu;
        return this;
    }

    public BluetoothOption setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public BluetoothOption setBleScanStrategy(int bleScanStrategy) {
        this.bleScanStrategy = bleScanStrategy;
        return this;
    }

    /** With reconnect, a classic link whose pairing was lost is paired again. */
    public BluetoothOption setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    public boolean isReconnect() { return reconnect; }

    public BluetoothOption setBleUUID(UUID service, UUID read, UUID write) {
        this.service = service;
        this.read = read;
        this.write = write;
        return this;
    }
}
