// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.interfaces.callback;

import android.bluetooth.BluetoothDevice;

/** Events of the Bluetooth manager; override what is needed. */
public abstract class BluetoothEventCallback {
    /** The classic link of device: 1 connected (paired), 3 connecting (pairing), 0 disconnected or failed. */
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
    }
}
