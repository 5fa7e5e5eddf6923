/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core;

import android.content.Context;

import app.ble.sdk.core.callback.ConnectionCallback;
import app.ble.sdk.core.gatt.DeviceConnection;
import app.ble.sdk.core.gatt.DeviceRegistry;
import app.ble.sdk.core.model.BleDevice;

/**
 * Opens and closes device links; init gives it the application context once per process.
 */
public class BleService {

    public static class Holder {
        public static final BleService INSTANCE = new BleService();
    }

    public final DeviceRegistry deviceRegistry = new DeviceRegistry();
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connectDevice(BleDevice device, ConnectionCallback callback) {
        DeviceConnection connection = new DeviceConnection(device, callback);
        deviceRegistry.add(connection);
        connection.connect(context);
    }

    public void disconnect(BleDevice device) {
        DeviceConnection connection = deviceRegistry.find(device);
        if (connection != null) {
            connection.disconnect();
        }
    }
}
