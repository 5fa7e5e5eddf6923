/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.callback;

import app.ble.sdk.core.state.StateInfo;

/**
 * The result of a write: the bytes the device took, with the 16-bit service and characteristic ids, or the
 * state of a write that failed.
 */
public abstract class DataCallback {
    public abstract void onDataReceived(int service, int characteristic, byte[] data);

    public abstract void onStateUpdate(StateInfo state);
}
