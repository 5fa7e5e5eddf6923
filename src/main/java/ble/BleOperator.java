/*
 * Declares what any watch connection offers: sending raw commands, dial and label data, connecting
 * and reporting status, and release.
 */
package ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.norsavo.blewatch.base.sdk.BleStatus;

/**
 * A connection to a watch, whichever stack keeps it.
 */
public interface BleOperator {
    /**
     * 发送Byte
     * @param bytes
     */
    void sendCommand(byte[] bytes);

    void writeForSendDialFile(int mode, byte typeOfDial, int address, int length, byte[] content);

    void connect(String mac, StatusCallback bleCallback);

    void sendDialInfo(int messageId, int mobileOS, int typeOfDevice, int totalNumber, byte[] data);

    void sendLabelInfo(String title, String text, int id);

    /**
     * Takes a BleStatus, the same type a StatusCallback is handed.
     */
    void notifyConnectStatus(BleStatus status);

    /**
     * 获取设备的连接状态
     * @return
     */
    RxBleConnection.RxBleConnectionState getConnectState();

    /**
     * Varargs, so it takes any number of int command values, including none.
     */
    void syncSportStatus(int... cmd);

    /**
     * 释放
     */
    void onDestroy();
}
