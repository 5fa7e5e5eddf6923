package com.zalsania.wtsdk.ble.listener;

/**
 * Link state changes of the watch: 0 disconnected, 1 connecting, 2 connected (see BleConnectionStatusListener).
 */
public interface BleConnectionListener {
    void onConnectionStateChange(int connectionState);
}
