/*
 * Callbacks for a device scan: start, stop and each device found.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {

    void onStart();
    void onStop();
    void onDeviceFound(BluetoothDevice device);
}
