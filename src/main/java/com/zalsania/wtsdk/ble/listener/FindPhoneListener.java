package com.zalsania.wtsdk.ble.listener;

/**
 * The watch starts or stops looking for the phone.
 */
public interface FindPhoneListener {
    void onFindDevice(boolean isStartFind);
}
