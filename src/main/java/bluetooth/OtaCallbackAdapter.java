/*
 * Abstract base with an empty body for every Bluetooth event callback, so a subclass overrides
 * only the events it needs. OtaDeviceManager's adapterCallback overrides three of them and is
 * registered with WatchConnector.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.bluetooth_connect.bean.ErrorInfo;
import com.jieli.bluetooth_connect.bean.ble.BleScanMessage;

public abstract class OtaCallbackAdapter {

    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onBleDeviceFound(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
    }

    /**
     * OtaDeviceManager's override passes gatt, mtu and status unchanged to the OTA library.
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    public void onError(ErrorInfo error) {
    }

    public void onAdapterStateChanged(boolean isOn) {
    }

    public void onScanStateChanged(boolean isBle, boolean isScanning) {
    }

    public void onBleDeviceScanned(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }
}
