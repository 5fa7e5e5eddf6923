package ble;

import com.polidea.rxandroidble2.RxBleConnection;
import com.norsavo.blewatch.base.sdk.BleStatus;

/**
 * The send overloads differ only by parameter types. A bare null argument, as in send(null),
 * cannot be resolved between byte[] and BleStatus.
 */
public interface BleOperator {
    /**
     * 发送Byte
     * @param bytes
     */
    void send(byte[] bytes);

    void send(int cmd1, byte cmd2, int sportmode, int distance, byte[] duration);

    void send(String characterUuid, StatusCallback bleCallback);

    void send(int cmd, int value, int subCmd, int length, byte[] bytes);

    void send(String characterUuid, String value, int length);

    void send(BleStatus errorEnum);

    /**
     * 获取设备的连接状态
     * @return
     */
    RxBleConnection.RxBleConnectionState getConnectionState();

    /**
     * Varargs, so it can also be called with no values.
     */
    void enable(int... cmd);

    /**
     * 释放
     */
    void onDestroy();
}
