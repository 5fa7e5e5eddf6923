/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

import app.ble.sdk.core.callback.DataCallback;
import app.ble.sdk.core.callback.NotifyCallback;
import app.ble.sdk.core.state.StateInfo;

/**
 * Works on one characteristic of a link: turns its notifications on or off through the client configuration
 * descriptor, and writes to it. Message MSG_NOTIFY_TIMEOUT on handler, with a NotifyCallback, ends a notify
 * setup that got no answer.
 */
public class CharacteristicWriter {
    public static final int MSG_NOTIFY_TIMEOUT = 17;
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final DeviceConnection connection;
    public final BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFY_TIMEOUT) {
                ((NotifyCallback) msg.obj).onStateUpdate(new StateInfo(StateInfo.TIMEOUT, "notify setup timed out"));
            }
        }
    };

    public CharacteristicWriter(DeviceConnection connection) {
        this.connection = connection;
        this.gatt = connection.bluetoothGatt;
    }

    public CharacteristicWriter withUuids(String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        return this;
    }

    /** Drops a notify timeout still pending on this writer, before a new setup arms its own. */
    public void prepareNotify() {
        handler.removeMessages(MSG_NOTIFY_TIMEOUT);
    }

    /** indicate asks for indications instead of notifications. */
    public void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean indicate, boolean enable, NotifyCallback callback) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        boolean started = gatt.setCharacteristicNotification(characteristic, enable) && descriptor != null;
        if (started) {
            descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(descriptor);
        }
        if (!started) {
            handler.removeMessages(MSG_NOTIFY_TIMEOUT, callback);
            callback.onStateUpdate(new StateInfo(StateInfo.FAILED, "notify setup not started"));
        }
    }

    /** Writes data and returns once the device has taken it, failed it or let WRITE_TIMEOUT pass. */
    public void write(byte[] data, DataCallback callback) {
        if (characteristic == null) {
            callback.onStateUpdate(new StateInfo(StateInfo.FAILED, "no such characteristic"));
            return;
        }
        connection.write(characteristic, data, callback);
    }
}
