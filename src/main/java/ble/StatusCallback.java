/*
 * Receives BleStatus updates from a connection through one method.
 */
package ble;

import com.norsavo.blewatch.base.sdk.BleStatus;

public interface StatusCallback {
    /**
     * 返回结果
     * @param status
     */
    void onStatus(BleStatus status);
}
