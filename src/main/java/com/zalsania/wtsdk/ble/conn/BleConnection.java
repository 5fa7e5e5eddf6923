/*
 * Declares the operations of a BLE watch link. These are listener setters for connection, call,
 * camera, find-phone, music and do-not-disturb events, connect by MAC and close, message alerts,
 * system and time sync, dial-file sync and the do-not-disturb setting.
 */
package com.zalsania.wtsdk.ble.conn;

import android.content.Context;

import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;

public interface BleConnection {
    void setConnectionStateListener(BleConnectionListener listener);
    void setBleCallListener(BleCallListener listener);
    void setCameraStatusListener(CameraStatusListener listener);
    void setFindPhoneListener(FindPhoneListener listener);
    void setMusicControl(MusicPlayerStatusListener listener);
    void setDisturbModeChange(DisturbModeListener listener);
    void connect(String mac);
    void close();
    /**
     * Callers pass an alert id, a status code, a package name as channelId, then the title and the
     * text.
     */
    void messageAlert(int id, int status,String channelId, String title, String content);
    void syncSystem();
    void syncTime(Context context);

    void syncDialFile(int index);

    void syncCustomDialFile(int index, int shape);
    void setDisturbMode(boolean isDisturbState);
}
