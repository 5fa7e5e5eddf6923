/*
 * Exposes watch connection controls to JS. registerBleStatusListener forwards each Bluetooth
 * status to a kept-alive JS callback, and connectDevice, reconnectDevice and disConnectDevice pass
 * through to the BluetoothSdkClient singleton. When a status reports the watch connected, the
 * listener requests bonding through an Activity, then rebuilds the notification list and sets the
 * notificationState flag in the ble_watch preferences. NotifyFilters holds the package keys and
 * display names that list is built from. Every entry point except reconnectDevice catches
 * Throwable and only logs it.
 */
package com.vallanor.t2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.norsavo.blewatch.base.db.SaveDataUtil;
import com.norsavo.blewatch.base.db.dbModel.NotificationData;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.SdkClient;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class T2Module extends UniModule {

    private static final String TAG = "T2Module";

    /**
     * uiThread = true has the framework call this on the UI thread; a null instance returns before
     * registering, so the callback never fires.
     */
    @UniJSMethod(uiThread = true)
    public void registerBleStatusListener(UniJSCallback callback) {
        try {
            if (mUniSDKInstance == null) {
                Log.w(TAG, "registerBleStatusListener: mUniSDKInstance == null");
                return;
            }

            final Context rawContext = mUniSDKInstance.getContext();
            Log.d(TAG, "registerBleStatusListener: raw context = " + rawContext);

            // An Activity context is cast straight to LifecycleOwner and its lifecycle is passed
            // to observeBleStatus; any other context, null included, falls back to the
            // process-wide owner.
            LifecycleOwner owner;
            if (rawContext instanceof Activity) {
                owner = (LifecycleOwner) rawContext;
                Log.d(TAG, "registerBleStatusListener: using Activity as LifecycleOwner");
            } else {
                owner = ProcessLifecycleOwner.get();
                Log.d(TAG, "registerBleStatusListener: using ProcessLifecycleOwner");
            }

            // Each update is handled inside its own try, so a failure on one status is logged and
            // later statuses are still handled.
            DataClient.getInstance().observeBleStatus(owner, syncStatus -> {
                try {
                    BleStatus bleStatus = syncStatus.getBleStatus();
                    if (callback != null) {
                        // invokeAndKeepAlive leaves the JS callback open, so every later status is
                        // sent too; JS receives getValue(), not the enum itself.
                        callback.invokeAndKeepAlive(bleStatus.getValue());
                    }
                    // Bonding and the notification reset both run on every connected status, so
                    // each reconnect saves the list again and sets notificationState to true
                    // again.
                    if (bleStatus == BleStatus.BLE_WATCH_CONNECTED) {
                        // Without a page on the instance the Activity the user sees now is passed;
                        // with neither, only bonding is skipped.
                        Context ctx = mUniSDKInstance.getContext();
                        Activity activity = ctx instanceof Activity ? (Activity) ctx : SdkClient.INSTANCE.getActivity();
                        if (activity != null) BluetoothSdkClient.getInstance().btCreateBond(activity);
                        initNotifyList();
                    }
                } catch (Throwable e2) {
                    Log.e(TAG, "observeBleStatus callback error", e2);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "registerBleStatusListener exception", e);
        }
    }

    /**
     * Pairs appPkgs[i] with appNames[i] by position, so both arrays must keep the same order; the
     * loop is bounded by appPkgs, so a shorter appNames throws ArrayIndexOutOfBoundsException.
     */
    private void initNotifyList() {
        List<NotificationData> list = new ArrayList<>();
        String[] appPkgs = new String[]{
                NotifyFilters.MESSAGE, NotifyFilters.WECHAT, NotifyFilters.QQ, NotifyFilters.FACEBOOK,
                NotifyFilters.FACEBOOKMSG, NotifyFilters.TWITTER,
                NotifyFilters.WHATSAPP, NotifyFilters.WHATSAPPBS, NotifyFilters.INSTAGRAM,
                NotifyFilters.LINE, NotifyFilters.SNAPCHAT, NotifyFilters.TUMBLR,
                NotifyFilters.KAKAO, NotifyFilters.OTHER
        };
        String[] appNames = new String[]{
                NotifyFilters.getMsgName(), NotifyFilters.getWeChatNm(), NotifyFilters.QQNm,
                NotifyFilters.FacebookNm, NotifyFilters.FacebookMsgNm, NotifyFilters.TwitterNm,
                NotifyFilters.WhatsappNm, NotifyFilters.WhatappBsNm, NotifyFilters.InstagramNm,
                NotifyFilters.LineNm, NotifyFilters.SnapchatNm, NotifyFilters.TumblrNm,
                NotifyFilters.KakaoNm, NotifyFilters.getOtherNm()
        };
        // Fourteen iterations, each enabled with the push icon; for example i = 1 adds (WECHAT,
        // R.drawable.push, getWeChatNm(), true).
        for (int i = 0; i < appPkgs.length; i++) {
            list.add(new NotificationData(appPkgs[i], R.drawable.push, appNames[i], true));
        }
        SaveDataUtil.newInstance().saveNotificationList(list);

        // Runs after saveNotificationList, so if the context lookup throws, the list is already
        // saved and the observer's catch logs the error.
        final Context ctx = mUniSDKInstance.getContext();
        SharedPreferences sp = ctx.getSharedPreferences("ble_watch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notificationState", true);
        editor.apply();   // 异步提交, 避免主线程阻塞
    }


    /**
     * The application context from the instance's context is used for binding; a null context or a
     * bindDevice failure is only logged, and nothing is reported back to JS.
     */
    @UniJSMethod(uiThread = false)
    public void connectDevice(String macAddress) {
        try {
            if (mUniSDKInstance == null) {
                Log.w(TAG, "connectDevice: mUniSDKInstance == null");
                return;
            }
            final Context rawContext = mUniSDKInstance.getContext();
            Log.d(TAG, "connectDevice: raw context=" + rawContext
                    + ", mac=" + macAddress + ", thread=" + Thread.currentThread().getName());
            // A null raw context leaves appContext null and takes the warning branch.
            Context appContext = rawContext != null ? rawContext.getApplicationContext() : null;
            Log.d(TAG, "connectDevice: appContext=" + appContext);
            if (appContext != null) {
                try {
                    // The inner try logs a bindDevice failure separately from failures in the
                    // context lookup.
                    BluetoothSdkClient.getInstance().bindDevice(appContext, macAddress);
                    Log.d(TAG, "connectDevice: bindDevice called");
                } catch (Throwable bindErr) {
                    Log.e(TAG, "connectDevice: bindDevice threw", bindErr);
                }
            } else {
                Log.w(TAG, "connectDevice: appContext is null!");
            }
        } catch (Throwable e) {
            Log.e(TAG, "connectDevice: exception", e);
        }
    }

    /**
     * Has no instance check and no try, so an exception from retryConnect is not caught here.
     */
    @UniJSMethod(uiThread = false)
    public void reconnectDevice() {
        BluetoothSdkClient.getInstance().retryConnect();
    }

    /**
     * Calls unbindDevice and then unpairDevice; if unbindDevice throws, unpairDevice is skipped
     * and the error is logged under the unbind message.
     */
    @UniJSMethod(uiThread = false)
    public void disConnectDevice() {
        try {
            if (mUniSDKInstance == null) {
                Log.w(TAG, "disConnectDevice: mUniSDKInstance == null");
                return;
            }
            final Context rawContext = mUniSDKInstance.getContext();
            Context appContext = rawContext != null ? rawContext.getApplicationContext() : null;
            Log.d(TAG, "disConnectDevice: appContext=" + appContext);
            if (appContext != null) {
                try {
                    BluetoothSdkClient.getInstance().unbindDevice(appContext);
                    BluetoothSdkClient.getInstance().unpairDevice();
                    Log.d(TAG, "disConnectDevice: unbindDevice called");
                } catch (Throwable unbindErr) {
                    Log.e(TAG, "disConnectDevice: unbindDevice threw", unbindErr);
                }
            } else {
                Log.w(TAG, "disConnectDevice: appContext is null!");
            }
        } catch (Throwable e) {
            Log.e(TAG, "disConnectDevice: exception", e);
        }
    }

    /**
     * Package keys and display names for initNotifyList, matched by position there rather than by
     * name; MESSAGE is a plain key rather than a package name.
     */
    static class NotifyFilters {
        static final String MESSAGE = "message";
        static final String WECHAT = "com.tencent.mm";
        static final String QQ = "com.tencent.mobileqq";
        static final String FACEBOOK = "com.facebook.katana";
        static final String FACEBOOKMSG = "com.facebook.orca";
        static final String TWITTER = "com.twitter.android";
        static final String WHATSAPP = "com.whatsapp";
        static final String WHATSAPPBS = "com.whatsapp.w4b";
        static final String INSTAGRAM = "com.instagram.android";
        static final String LINE = "jp.naver.line.android";
        static final String SNAPCHAT = "com.snapchat.android";
        static final String TUMBLR = "com.tumblr";
        static final String KAKAO = "com.kakao.talk";
        static final String OTHER = "com.other.else";

        static final String QQNm = "QQ";
        static final String FacebookNm = "facebook";
        static final String FacebookMsgNm = "facebook message";
        static final String TwitterNm = "twitter";
        static final String WhatsappNm = "WhatApps";
        static final String WhatappBsNm = "WhatsApp Business";
        static final String InstagramNm = "Instagram";
        static final String LineNm = "Line";
        static final String SnapchatNm = "Snapchat";
        static final String TumblrNm = "Tumblr";
        static final String KakaoNm = "KakaoTalk";

        // 以下名称从应用资源读取, 支持不同语言
        static String getMsgName() {
            // Looked up on each call from SdkClient.mApplication, so the name follows the current
            // locale at the moment the list is built.
            return SdkClient.mApplication.getString(R.string.message);
        }

        static String getWeChatNm() {
            return SdkClient.mApplication.getString(R.string.wechat);
        }

        static String getOtherNm() {
            return SdkClient.mApplication.getString(R.string.app_other);
        }
    }
}
