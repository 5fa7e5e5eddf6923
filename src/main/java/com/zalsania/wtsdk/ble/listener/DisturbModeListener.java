package com.zalsania.wtsdk.ble.listener;

/**
 * The watch turns its do-not-disturb mode on or off.
 */
public interface DisturbModeListener {
    void onDisturbModeChange(boolean isDisturbState);
}
