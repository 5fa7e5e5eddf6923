// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Link events as the OTA manager hears them (status 1 connected, 3 connecting, 0 disconnected). */
public interface BtEventCallback {
    void onConnection(BluetoothDevice device, int status);

    /** The watch that connected waits in forced-upgrade mode. */
    void onMandatoryUpgrade(BluetoothDevice device);
}
