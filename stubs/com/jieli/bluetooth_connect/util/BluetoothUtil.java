// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public final class BluetoothUtil {
    private BluetoothUtil() {
    }

    /** Same device: both there with the same address. */
    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        return a != null && b != null && a.getAddress().equals(b.getAddress());
    }

    /** The device with this address, or null without Bluetooth or for an invalid address. */
    public static BluetoothDevice getRemoteDevice(Context context, String address) {
        if (context == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }
}
