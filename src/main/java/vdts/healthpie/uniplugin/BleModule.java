/*
 * Exposes the watch BLE link to the uni-app JavaScript side and reacts to events from the watch.
 * initBle must run before connectDevice or closeDevice, because it creates the client they use. It
 * also registers this module for connection and call events and adds listeners for find-phone,
 * camera and music commands. onConnectionStateChange writes the static ConnectStatus that
 * NotifyService reads before forwarding anything, syncs system and time on connect, and fires a
 * global "connectEvent". The remaining methods show permission and notification-access dialogs,
 * end calls on request and play the default ringtone while the watch is finding the phone. Most of
 * them act only when the module's context is an Activity.
 */
package vdts.healthpie.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.zalsania.wtsdk.ble.conn.WTBleClient;
import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionStatusListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

import com.vallanor.tool.service.NotifyService;

public class BleModule extends UniModule implements BleConnectionListener, BleCallListener {
    WTBleClient connectionManager;
    /**
     * Static and shared with NotifyService. It starts at 0, which equals DISCONNECTED, so nothing
     * is forwarded until a connection callback sets CONNECTED.
     */
    public static int ConnectStatus;
    private static final String FIRS_ENTER = "firsEnter";
    /**
     * Location, nearby-Bluetooth and phone permissions, requested together by
     * startRequestPermission under request code 321.
     */
    private static final String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    @UniJSMethod(uiThread = false)
    public void initBle(UniJSCallback callback) {
        // Each call builds a new client and registers every listener on it, replacing the
        // reference to any earlier client.
        connectionManager = new WTBleClient();
        connectionManager.setConnectionStateListener(this);
        connectionManager.setBleCallListener(this);
        // 添加寻找手机监听器
        connectionManager.setFindPhoneListener(new FindPhoneListener() {
            @Override
            public void onFindDevice(boolean isStartFind) {
                // true starts the looping ringtone, and false releases the player.
                if (isStartFind) {
                    playAudio();
                } else {
                    stopAudio();
                }
            }
        });

        // 添加相机控制监听器
        connectionManager.setCameraStatusListener(new CameraStatusListener() {
            @Override
            public void onCameraStatusListener(int cameraState) {
                // The callback is optional. invokeAndKeepAlive leaves it usable, so every camera
                // state from the watch reaches the same JavaScript function.
                if (callback != null) {
                    callback.invokeAndKeepAlive(cameraState);
                }
            }
        });

        connectionManager.setMusicControl(new MusicPlayerStatusListener() {
            @Override
            public void onMusicPlayerStatusListener(int musicStatus) {
                AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Codes 1 to 6 mean previous, next, play, pause, volume up and volume down; any
                // other value is ignored. Each key is dispatched as a key-down, then a key-up.
                if (1 == musicStatus) {
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                } else if (2 == musicStatus) {
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                } else if (3 == musicStatus) {
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                } else if (4 == musicStatus) {
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
                    audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
                } else if (5 == musicStatus) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else if (6 == musicStatus) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public boolean isNotificationEnabled() {
        return PhoneUtil.isNotificationListenersEnabled(mUniSDKInstance.getContext());
    }

    /**
     * Runs on the UI thread because it builds and shows a dialog.
     */
    @UniJSMethod(uiThread = true)
    public void showNotificationDialog() {
        this.showGotoNotifySetting();
    }

    @UniJSMethod(uiThread = false)
    public void connectDevice(JSONObject options) {
        // Without an Activity context the call does nothing and shows no toast.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            String macEt = options.getString("macEt");
            // 连接蓝牙
            if (TextUtils.isEmpty(macEt)) {
                Toast.makeText(mUniSDKInstance.getContext(), "MAC地址不能为空", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Trimming happens only after the empty check. An input of spaces passes that check,
            // trims to length 0 and gets the length toast instead.
            macEt = macEt.trim();
            // 17 is the length of six two-digit hex groups with five separators, as in
            // "AA:BB:CC:DD:EE:FF". Only the length is checked, not the characters.
            if (macEt.length() != 17) {
                Toast.makeText(mUniSDKInstance.getContext(), "MAC地址长度不正确", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            connectionManager.connect(macEt);
        }
    }

    @UniJSMethod(uiThread = false)
    public void closeDevice() {
        // Needs initBle to have set connectionManager first.
        connectionManager.close();
    }

    @Override
    public void onConnectionStateChange(int connectionState) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // ConnectStatus is updated only with an Activity context. With any other context,
            // NotifyService keeps seeing the previous state.
            ConnectStatus = connectionState;
            if (connectionState == BleConnectionStatusListener.CONNECTED) {
                // On CONNECTED, syncSystem and syncTime run before the event is published.
                connectionManager.syncSystem(); // 同步系统
                connectionManager.syncTime(mUniSDKInstance.getContext()); // 同步时间
            }
            // 发布连接事件
            Map<String, Object> hashMap = new HashMap<>();
            // The event carries the raw state code under "connectState", for example 2 for
            // connected.
            hashMap.put("connectState", connectionState);
            mUniSDKInstance.fireGlobalEventCallback("connectEvent", hashMap);
        }
    }

    // 重置 NotificationListenerService 组件
    private void toggleNotificationListenerService() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // 创建组件的ComponentName
            Log.d("MainActivity", "创建服务");
            // Disabling and then re-enabling NotifyService's component resets its enabled state.
            // DONT_KILL_APP keeps the app process running through both changes.
            ComponentName thisComponent = new ComponentName(mUniSDKInstance.getContext(), NotifyService.class);

            PackageManager pm = mUniSDKInstance.getContext().getPackageManager();

            // 暂时禁用组件
            pm.setComponentEnabledSetting(thisComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            // 重新启用组件
            pm.setComponentEnabledSetting(thisComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private void startRequestPermission() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // Request code 321 lets the Activity's onRequestPermissionsResult tell this request
            // apart from others.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, 321);
        }
    }

    private void validPermission() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // The settings dialog is shown only when notification-listener access is missing.
            if (PhoneUtil.isNotificationListenersEnabled(mUniSDKInstance.getContext())) {
                return;
            }
            showGotoNotifySetting();
        }
    }

    private void showGotoNotifySetting() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mUniSDKInstance.getContext());
            // Not cancelable, so neither back nor an outside tap closes it; only its buttons do.
            builder.setCancelable(false);
            builder.setMessage("消息提醒需要同意获取通知权限，请勾选应用。"); // 信息
            // positive: 肯定的，明确的，自信的
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 跳转页面
                    PhoneUtil.gotoNotificationAccessSetting((Activity) mUniSDKInstance.getContext());
                }
            });
            // negative: 否定的
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // 点击事件
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Resized after show() through setDialogWindow.
            setDialogWindow(dialog);
        }
    }

    /**
     * Request code for the phone, contacts and call permissions asked for by
     * showPhoneStatePermissionAlert.
     */
    private int PERMISSION_READ_PHONE_STATE = 2;

    // 获取手机号权限提示
    private void showPhoneStatePermissionAlert() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mUniSDKInstance.getContext());
            // 是否点击返回键,点击返回键不能退出
            builder.setCancelable(false);
            // 信息
            builder.setMessage("便于来电时号码，需要同意获取手机号权限");
            // yes: 是
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This local array, not the class field of the same name, is what gets
                    // requested: phone state, contacts, answering and placing calls, and the call
                    // log.
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.ANSWER_PHONE_CALLS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_CALL_LOG};
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions,
                            PERMISSION_READ_PHONE_STATE);
                }
            });

            // no: 否
            builder.setNegativeButton("取消", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            setDialogWindow(dialog);
        }
    }

    // 修改弹框大小
    private void setDialogWindow(AlertDialog dialog) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // 获取window
            Window window = dialog.getWindow();
            // 获取屏幕的宽高:
            Display d = ((Activity) mUniSDKInstance.getContext()).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // The width is 95% of the display width in pixels, truncated; for example, 1080 gives
            // 1026. The height is left as the dialog sets it.
            p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
            p.gravity = Gravity.CENTER; // 居中显示
            window.setAttributes(p);     //设置生效
        }
    }

    @Override
    public void CallRingOff() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // Called by the watch link through BleCallListener. It hangs up the current call via
            // PhoneUtil, but only with an Activity context.
            PhoneUtil.endCall(mUniSDKInstance.getContext());
        }
    }

    /**
     * Held between playAudio and stopAudio, and null whenever no ringtone player exists.
     */
    private MediaPlayer mediaPlayer;

    private void playAudio() {
        // One looping ringtone player is built lazily and reused while it exists. If setup throws,
        // nothing plays and the player is released, so the next start builds a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // Plays the default ringtone on the ring stream. setAudioStreamType has to come
                // before prepare for the stream choice to take effect.
                Uri audioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setDataSource(mUniSDKInstance.getContext(), audioUri);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
        }
        // Also reached when the player already exists, so a repeated start request calls start on
        // the same player.
        mediaPlayer.start();
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            // Released rather than paused, so the next find request prepares a fresh player from
            // the ringtone URI.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Vibrator vibrator;
    private final long[] vibrationPattern = {0, 1000, 500}; // 振动模式,0延迟启动,1000振动1秒,500休眠
}
