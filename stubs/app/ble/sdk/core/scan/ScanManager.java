/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ble.sdk.core.callback.ScanCallback;
import app.ble.sdk.core.model.BleDevice;

/**
 * One BLE scan at a time. It runs until stopScan or for SCAN_TIMEOUT; each device is reported once.
 */
public class ScanManager {
    public static final long SCAN_TIMEOUT = 10000;

    public static class Holder {
        public static final ScanManager INSTANCE = new ScanManager();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BleDevice> found = new LinkedHashMap<>();
    private final Runnable timeout = this::stopScan;
    private BluetoothLeScanner scanner;
    private ScanCallback callback;

    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> found(new BleDevice(result.getDevice(), result.getRssi())));
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(ScanManager.this::stopScan);
        }
    };

    public synchronized void startScan(ScanCallback callback) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanFinished(false);
            return;
        }
        this.scanner = scanner;
        this.callback = callback;
        found.clear();
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), leCallback);
        handler.postDelayed(timeout, SCAN_TIMEOUT);
    }

    public synchronized void stopScan() {
        ScanCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        this.callback = null;
        handler.removeCallbacks(timeout);
        scanner.stopScan(leCallback);
        callback.onScanResults(new ArrayList<>(found.values()));
        callback.onScanFinished(true);
    }

    private synchronized void found(BleDevice device) {
        if (callback != null && !found.containsKey(device.getAddress())) {
            found.put(device.getAddress(), device);
            callback.onDeviceFound(device);
        }
    }
}
