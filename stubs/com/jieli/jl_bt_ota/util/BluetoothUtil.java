// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_bt_ota.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public final class BluetoothUtil {
    private BluetoothUtil() {
    }

    /** Unpairs the device (BluetoothDevice.removeBond, a hidden platform call); false when it fails or is not bonded. */
    public static boolean removeBond(Context context, BluetoothDevice device) {
        if (device == null) return false;
        try {
            if (device.getBondState() == BluetoothDevice.BOND_NONE) return false;
            Object ok = BluetoothDevice.class.getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(ok);
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
