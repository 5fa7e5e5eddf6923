package com.zalsania.wtsdk.ble.listener;

/**
 * The watch asks to hang up the current call.
 */
public interface BleCallListener {
    void CallRingOff();
}
