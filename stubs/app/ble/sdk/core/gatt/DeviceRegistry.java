/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.gatt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ble.sdk.core.model.BleDevice;

/**
 * The open links, by device address.
 */
public class DeviceRegistry {
    private final Map<String, DeviceConnection> connections = new ConcurrentHashMap<>();

    public DeviceConnection find(BleDevice device) {
        return device == null ? null : connections.get(device.getAddress());
    }

    public void add(DeviceConnection connection) {
        connections.put(connection.device.getAddress(), connection);
    }

    public void remove(DeviceConnection connection) {
        connections.remove(connection.device.getAddress(), connection);
    }
}
