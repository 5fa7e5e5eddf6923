/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.callback;

import java.util.List;

import app.ble.sdk.core.model.BleDevice;

/**
 * Scan events, delivered on the main thread: each new device, then the devices seen and the end of the scan.
 */
public abstract class ScanCallback {
    public abstract void onDeviceFound(BleDevice device);

    public abstract void onScanResults(List<BleDevice> result);

    public abstract void onScanFinished(boolean scanResult);
}
