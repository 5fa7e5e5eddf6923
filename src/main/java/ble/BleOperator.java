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

    void writeForSendDialFile(int cmd1, byte cmd2, int sportmode, int distance, byte[] duration);

    void connect(String characterUuid, StatusCallback bleCallback);

    void sendDialInfo(int cmd, int value, int subCmd, int length, byte[] bytes);

    void sendLabelInfo(String characterUuid, String value, int length);

    void notifyConnectStatus(BleStatus errorEnum);

    /**
     * 获取设备的连接状态
     * @return
     */
    RxBleConnection.RxBleConnectionState getConnectState();

    /**
     * Varargs, so it can also be called with no values.
     */
    void syncSportStatus(int... cmd);

    /**
     * 释放
     */
    void onDestroy();
}
