/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.callback;

import android.os.Handler;

import app.ble.sdk.core.state.StateInfo;

/**
 * Notifications of one characteristic (key: its UUID), delivered through handler. onStateUpdate reports the
 * notify setup; onReset that the link that carried them is gone.
 */
public abstract class NotifyCallback {
    public String key;
    public Handler handler;

    public abstract void onNotify(byte[] data);

    public abstract void onStateUpdate(StateInfo state);

    public abstract void onReset();
}
