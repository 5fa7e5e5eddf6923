// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.interfaces.watch;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_rcsp.model.device.BatteryInfo;

/** Events of the watch system, told after the watch connects (see WatchOpImpl.notifyBtDeviceConnection). */
public interface OnWatchCallback {
    void onRcspInit(BluetoothDevice device, boolean ok);

    void onMandatoryUpgrade(BluetoothDevice device);

    void onResourceUpdateUnfinished(BluetoothDevice device);

    /** 0 when the watch system is ready, otherwise an error code. */
    void onWatchSystemInit(int code);

    void onWatchSystemException(BluetoothDevice device, int code);

    void onDevicePower(BluetoothDevice device, BatteryInfo power);
}
