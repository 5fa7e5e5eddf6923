/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ble.sdk.core.BleService;
import app.ble.sdk.core.callback.ConnectionCallback;
import app.ble.sdk.core.callback.DataCallback;
import app.ble.sdk.core.callback.NotifyCallback;
import app.ble.sdk.core.model.BleDevice;
import app.ble.sdk.core.state.StateInfo;

/**
 * One GATT link. It discovers the services once connected, reports link events to its ConnectionCallback on
 * the main thread, hands each notification to the NotifyCallback kept under its characteristic's UUID, and
 * completes writes one at a time.
 */
public class DeviceConnection {
    static final long WRITE_TIMEOUT = 5000;

    public final BleDevice device;
    public BluetoothGatt bluetoothGatt;
    public final Map<String, NotifyCallback> notifyCallbacks = new HashMap<>();

    private final ConnectionCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object writeLock = new Object();
    private volatile boolean connected;
    private volatile boolean activeDisconnect;
    private volatile DataCallback writeCallback;
    private volatile CountDownLatch writeDone;

    public DeviceConnection(BleDevice device, ConnectionCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    public void connect(Context context) {
        mainHandler.post(callback::onConnecting);
        bluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                : device.device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        activeDisconnect = true;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    void write(BluetoothGattCharacteristic characteristic, byte[] data, DataCallback callback) {
        synchronized (writeLock) {
            CountDownLatch done = new CountDownLatch(1);
            writeDone = done;
            writeCallback = callback;
            characteristic.setValue(data);
            try {
                if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                    callback.onStateUpdate(new StateInfo(StateInfo.FAILED, "write not started"));
                } else if (!done.await(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    callback.onStateUpdate(new StateInfo(StateInfo.TIMEOUT, "write timed out"));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                writeCallback = null;
            }
        }
    }

    private NotifyCallback notifyCallback(BluetoothGattCharacteristic characteristic) {
        synchronized (notifyCallbacks) {
            return notifyCallbacks.get(characteristic.getUuid().toString());
        }
    }

    private static int shortId(UUID uuid) {
        return (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
    }

    private void closed(BluetoothGatt gatt, int status) {
        BleService.Holder.INSTANCE.deviceRegistry.remove(this);
        gatt.close();
        synchronized (notifyCallbacks) {
            for (NotifyCallback notifyCallback : notifyCallbacks.values()) {
                notifyCallback.handler.removeMessages(CharacteristicWriter.MSG_NOTIFY_TIMEOUT, notifyCallback);
                notifyCallback.handler.post(notifyCallback::onReset);
            }
            notifyCallbacks.clear();
        }
        if (connected) {
            connected = false;
            mainHandler.post(() -> callback.onDisconnected(activeDisconnect, device, gatt, status));
        } else {
            mainHandler.post(() -> callback.onStateChanged(device, new StateInfo(status, "link failed")));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            bluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closed(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                mainHandler.post(() -> callback.onConnected(device, gatt, status));
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            NotifyCallback notifyCallback = notifyCallback(characteristic);
            if (notifyCallback != null) {
                byte[] value = characteristic.getValue();
                notifyCallback.handler.post(() -> notifyCallback.onNotify(value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            NotifyCallback notifyCallback = notifyCallback(descriptor.getCharacteristic());
            if (notifyCallback != null) {
                notifyCallback.handler.removeMessages(CharacteristicWriter.MSG_NOTIFY_TIMEOUT, notifyCallback);
                StateInfo state = new StateInfo(status, status == BluetoothGatt.GATT_SUCCESS ? "notify set" : "notify setup failed");
                notifyCallback.handler.post(() -> notifyCallback.onStateUpdate(state));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            DataCallback callback = writeCallback;
            if (callback != null && status == BluetoothGatt.GATT_SUCCESS) {
                callback.onDataReceived(shortId(characteristic.getService().getUuid()), shortId(characteristic.getUuid()), characteristic.getValue());
            } else if (callback != null) {
                callback.onStateUpdate(new StateInfo(status, "write failed"));
            }
            CountDownLatch done = writeDone;
            if (done != null) {
                done.countDown();
            }
        }
    };
}
