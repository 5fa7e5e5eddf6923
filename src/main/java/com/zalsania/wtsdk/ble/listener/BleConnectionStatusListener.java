package com.zalsania.wtsdk.ble.listener;

/**
 * Connection-state codes that BleModule stores and NotifyService checks before sending.
 */
public interface BleConnectionStatusListener {
    int CONNECTING = 1;
    int CONNECTED = 2;
    int DISCONNECTING = 3;
    int DISCONNECTED = 0;
}
