// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.SystemClock;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.JlWatch;

/**
 * Firmware OTA. The subclass links it to the watch (connected device, GATT, sending, connecting) and passes link
 * events in (onBtDeviceConnection, onMtuChanged, onReceiveDeviceData). startOTA sends the configured firmware file
 * block by block through sendDataToDevice to the in-memory {@link JlWatch}, which writes each to its flash (FLASH_MS) and
 * is in forced-upgrade mode until the last block is written; then it boots the new firmware, so the link drops. Callbacks come on the main looper.
 */
public abstract class BluetoothOTAManager {
    /** Error codes, as the callers read them: no watch, firmware file missing, link lost or too slow, busy. */
    private static final int ERR_NO_DEVICE = 12295, ERR_LINK = 12299, ERR_FILE = 16386, ERR_BUSY = 16385;
    private static final int TYPE_FIRMWARE = 1;
    /** The watch writes each firmware block to its flash before it takes the next one. */
    private static final int FLASH_MS = 40;
    protected final Context context;
    private final List<BtEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothOTAConfigure option = BluetoothOTAConfigure.createDefault();
    private volatile int mtu = 23;
    private volatile boolean ota, lost, cancelled;
    private volatile BluetoothDevice otaDevice;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure configure) {
        if (configure != null) option = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return option;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public boolean isOTA() {
        return ota;
    }

    /** A bigger MTU makes bigger OTA blocks. */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && mtu > 3) this.mtu = mtu;
    }

    /** Status 1 connected, 3 connecting, 0 disconnected; losing the OTA watch fails the OTA. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        if (device == null) return;
        BluetoothDevice d = otaDevice;
        if (status == 0 && ota && d != null && d.getAddress().equals(device.getAddress())) lost = true;
        boolean mandatory = status == 1 && JlWatch.get().isMandatoryUpgrade();
        JlWatch.MAIN.post(() -> {
            for (BtEventCallback cb : callbacks) {
                cb.onConnection(device, status);
                if (mandatory) cb.onMandatoryUpgrade(device);
            }
        });
    }

    /** Bytes the watch pushed; a power frame updates its battery. */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        JlWatch.get().onDeviceFrame(data);
    }

    public void startOTA(IUpgradeCallback callback) {
        BluetoothDevice device = getConnectedDevice();
        String path = option.getFirmwareFilePath();
        File file = new File(path == null ? "" : path);
        int err = ota ? ERR_BUSY : device == null ? ERR_NO_DEVICE : !file.isFile() ? ERR_FILE : 0;
        if (err != 0) {
            fail(callback, err, err == ERR_FILE ? "firmware file not found: " + path : "cannot start the OTA");
            return;
        }
        ota = true;
        lost = false;
        cancelled = false;
        otaDevice = device;
        JlWatch.MAIN.post(callback::onStartOTA);
        JlWatch.io(() -> {
            JlWatch.get().setMandatoryUpgrade(true);
            int timeout = option.getTimeoutMs();
            int code = JlWatch.sendFile((d, data) -> {
                long t0 = SystemClock.uptimeMillis();
                return sendDataToDevice(d, data) && (timeout <= 0 || SystemClock.uptimeMillis() - t0 <= timeout);
            }, device, JlWatch.OP_OTA_BLOCK, file, Math.max(mtu - 3, 20) * 16, (done, total) -> {
                float p = 100f * done / Math.max(total, 1);
                JlWatch.MAIN.post(() -> callback.onProgress(TYPE_FIRMWARE, p));
                try {
                    Thread.sleep(FLASH_MS);
                } catch (InterruptedException e) {
                    return false;
                }
                return !lost && !cancelled;
            });
            ota = false;
            otaDevice = null;
            if (code != JlWatch.OK) {
                if (cancelled) JlWatch.MAIN.post(callback::onCancelOTA);
                else fail(callback, code == JlWatch.ERR_FILE ? ERR_FILE : ERR_LINK, JlWatch.message(code));
                return;
            }
            JlWatch.get().firmwareInstalled();
            JlWatch.MAIN.post(() -> {
                callback.onStopOTA();
                disconnectBluetoothDevice(device);
                if (option.isUseReconnect()) {
                    callback.onNeedReconnect(device.getAddress(), false);
                    connectBluetoothDevice(device);
                }
            });
        });
    }

    private static void fail(IUpgradeCallback callback, int code, String message) {
        BaseError error = new BaseError(code, code, message);
        JlWatch.MAIN.post(() -> callback.onError(error));
    }

    /** Cancels a running OTA and forgets the callbacks. */
    public void release() {
        cancelled = true;
        callbacks.clear();
    }
}
