/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.callback;

import android.bluetooth.BluetoothGatt;

import app.ble.sdk.core.model.BleDevice;
import app.ble.sdk.core.state.StateInfo;

/**
 * Link events of one device, delivered on the main thread. onStateChanged reports a link that failed before
 * it was up; onDisconnected one that was up and went down.
 */
public abstract class ConnectionCallback {
    public abstract void onConnecting();

    public abstract void onConnected(BleDevice device, BluetoothGatt gatt, int status);

    public abstract void onDisconnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status);

    public abstract void onStateChanged(BleDevice device, StateInfo stateInfo);
}
