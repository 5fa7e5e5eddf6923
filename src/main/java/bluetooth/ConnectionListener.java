package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Gets the raw connection status for each device whose state changes.
 */
public interface ConnectionListener {
    /**
     * 连接回调
     * @param device 连接设备
     * @param status 连接状态
     */
    void onConnection(BluetoothDevice device, int status);
}
