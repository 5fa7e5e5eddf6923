/*
 * Listens to posted status-bar notifications and to phone call state, and forwards selected ones
 * to a connected watch over BLE while running as a foreground service. Each posted notification
 * goes through onNotification. It pulls the title and text from the extras and drops empty,
 * system, boilerplate and media-app entries. It then calls messageAlert only when
 * BleModule.ConnectStatus is CONNECTED, the package is one of six listed apps and that app's
 * switch in ToolModule is on. Call state flows through CallPhoneStateListener, which keeps two
 * flags across callbacks so that repeated ringing callbacks and outgoing calls send no ring or
 * answer alerts. The client is built in onCreate, so both paths need onCreate to have run.
 */
package com.vallanor.tool.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavo.blewatch.base.Notification.MyNotificationReceiver;
import com.vallanor.tool.R;
import com.vallanor.tool.ToolModule;
import com.zalsania.wtsdk.ble.conn.WTBleClient;
import com.zalsania.wtsdk.ble.listener.BleConnectionStatusListener;

import java.util.HashSet;
import java.util.Set;

import vdts.healthpie.uniplugin.BleModule;
import vdts.healthpie.uniplugin.PhoneUtil;

public class NotifyService extends MyNotificationReceiver {
    private static final String CHANNEL_ID = "notify_service_channel";
    private TelephonyManager telephonyManager;
    /**
     * isRinging is set by the first RINGING or by any OFFHOOK. isAgainRinging marks that further
     * alerts for the current call are suppressed. IDLE clears both.
     */
    private boolean isRinging = false;
    private boolean isAgainRinging = false;
    private CallPhoneStateListener callPhoneStateListener;
    private WTBleClient wtBleClient;

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26). On older versions
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "手表消息服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wtBleClient = new WTBleClient();
        // Registering for LISTEN_CALL_STATE here ties call forwarding to the service's lifetime,
        // and onDestroy unregisters the same listener object.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callPhoneStateListener = new CallPhoneStateListener();
        telephonyManager.listen(callPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Started by ToolModule.openForegroundService: runs in the foreground with its channel's notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before startForeground posts a notification that uses it.
        // Creating a channel that already exists is allowed, so repeated start commands are
        // harmless.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setContentTitle("手表消息服务")
                .build();
        // Id 1 identifies this ongoing notification, and stopForeground(true) in onDestroy removes
        // it.
        startForeground(1, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Log.d("NotifyService", "Notification posted: " + sbn.getPackageName());
        onNotification(sbn, false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // Removals pass through the same filters, but isRemove stops them before any send, so a
        // dismissed notification never reaches the watch.
        onNotification(sbn, true);
    }

    public void onNotification(StatusBarNotification sbn, boolean isRemove) {
        // Null input, a missing package name and notifications from the "android" system package
        // all end here.
        if (sbn == null
                || sbn.getNotification() == null
                || TextUtils.isEmpty(sbn.getPackageName())
                || "android".equals(sbn.getPackageName())
        ) {
            return;
        }
        String packageName = sbn.getPackageName();
        String title = "", text = "";
        String ticker = null;
        Bundle bundle = sbn.getNotification().extras;
        if (bundle != null) {
            // With the "" default, toString never sees a null, whether the key is missing or its
            // value is null.
            title = bundle.getCharSequence(Notification.EXTRA_TITLE, "").toString().trim();
            text = bundle.getCharSequence(Notification.EXTRA_TEXT, "").toString().trim();
        }

        // A literal "null" becomes a single space. That space is not empty, so it skips the ticker
        // fallback and the isEmpty check, and is then dropped by the trimmed check. For example,
        // title "null" with text "" returns there.
        if (title.equals("null")) title = " ";
        if (text.equals("null")) text = " ";

        if (sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }
        // 标题为空时用 tickerText 代替
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(ticker)) {
            title = ticker;
        }


        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return;
        }
        // These two fixed texts count as boilerplate and are dropped even when a title is present.
        if ("点按即可了解详情或停止应用。".equals(text) || "正在发送或接收信息".equals(text)) {
            return;
        }

        if (title.trim().isEmpty() && text.trim().isEmpty()) {
            return;
        }
        // Packages in the ignore set never forward, and their switches are not consulted.
        if (shouldIgnoreNotification(packageName)) {
            return;
        }
        // BleModule.ConnectStatus == 2 说明手表已经连接,然后再执行消息的推送
        if (!isRemove && BleModule.ConnectStatus == BleConnectionStatusListener.CONNECTED) {
            // Only these six packages can be forwarded. The set is rebuilt on every call.
            Set<String> set = new HashSet<>();
            set.add("com.android.mms");             //短信
            set.add("com.tencent.mm");              //微信
            set.add("com.tencent.mobileqq");        //qq
            set.add("com.eg.android.AlipayGphone"); //支付宝
            set.add("com.alibaba.android.rimet");   //钉钉
            set.add("com.tencent.wework");          //企业微信
            if (set.contains(packageName) && isSwitchOn(packageName)) {
                // The notification's own id is the alert id and the status is 0. The package name
                // goes in the channelId argument.
                wtBleClient.messageAlert(
                        sbn.getId(),
                        0,
                        packageName,
                        title,
                        text);
            }
        }

    }

    /**
     * The switches of ToolModule.watchNotifySwitch: notifyAll turns all forwarding off, and each app has its
     * own switch, with notifyOther for the apps that have none.
     */
    private boolean isSwitchOn(String packageName) {
        if (!ToolModule.notifyAll) {
            return false;
        }
        switch (packageName) {
            case "com.android.mms":
                return ToolModule.notifySMS;
            case "com.tencent.mm":
                return ToolModule.notifyWX;
            case "com.tencent.mobileqq":
                return ToolModule.notifyQQ;
            default:
                return ToolModule.notifyOther;
        }
    }

    /**
     * True only for an exact package-name match in this fixed set.
     */
    private boolean shouldIgnoreNotification(String packageName) {
        Set<String> set = new HashSet<>();
        set.add("com.netease.cloudmusic");
        set.add("tv.danmaku.bili");
        set.add("com.tencent.qqmusic");
        set.add("com.kugou.android");
        set.add("com.kuwo.kuwo");
        set.add("cn.kuwo.player");
        set.add("com.ximalaya.ting.android");
        set.add("com.tencent.radio");
        set.add("fm.xiami.main");
        return set.contains(packageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the call listener registered in onCreate, then removes the foreground
        // notification.
        telephonyManager.listen(callPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        stopForeground(true);
    }

    /**
     * A non-static inner class, so it reads and writes the service's flags and its client.
     */
    public class CallPhoneStateListener extends PhoneStateListener {
        public CallPhoneStateListener() {
            super();
        }

        @Override
        public void onCallStateChanged(int state, String phoneNum) {
            // While the watch is not connected, call states are ignored entirely and the flags are
            // not updated either.
            if (BleModule.ConnectStatus != BleConnectionStatusListener.CONNECTED) {
                return;
            }
            int status = 0;
            String name = null;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // 空闲或已挂断
                    isRinging = false;
                    isAgainRinging = false;
                    status = 3;
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    // 响铃
                    if (isRinging) {
                        isAgainRinging = true;
                    }
                    if (!isRinging) {
                        isRinging = true;
                    }
                    status = 1;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // 通话中或正在拨出
                    if (!isRinging) {
                        isRinging = true;
                        isAgainRinging = true;
                    }
                    status = 2;
                }
                break;
            }

            // The contact name replaces the number when PhoneUtil finds one. Otherwise the number
            // itself, possibly empty or null, is used for both title and content.
            if (!TextUtils.isEmpty(phoneNum)) {
                name = PhoneUtil.getContactNameByNumber(phoneNum, getBaseContext());
            }
            if (TextUtils.isEmpty(name)){
                name = phoneNum;
            }

            if (!isAgainRinging && BleModule.ConnectStatus == BleConnectionStatusListener.CONNECTED) {
                // Call alerts share id 9999 and a fixed package string. Status is 1 ringing, 2
                // off-hook or 3 idle, and stays 0 for any other state.
                wtBleClient.messageAlert(9999, status, "com.apple.mobilephone", name,name);
            }

            super.onCallStateChanged(state, phoneNum);
        }
    }
}
