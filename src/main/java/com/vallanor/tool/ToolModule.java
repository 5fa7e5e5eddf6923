/*
 * Gives JS device checks and settings shortcuts: Bluetooth state with a dialog leading to the
 * Bluetooth settings, notification-listener access, a grouped permission report, start and stop of
 * the NotifyService foreground service, and battery-optimization requests. checkPermissionGroups
 * builds its report from permission checks plus isServiceRunning and
 * isIgnoringBatteryOptimizations. watchNotifySwitch copies six switches from JS into public static
 * fields, which every instance and any other code in the process share.
 */
package com.vallanor.tool;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.vallanor.tool.service.NotifyService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Set;

public class ToolModule extends UniModule{

    // 检查系统蓝牙是否开启
    @UniJSMethod(uiThread = false)
    public boolean checkSystemBluetoothEnable(){
        // A device with no adapter (null) counts as disabled and also gets the dialog.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        // Returns false as soon as the dialog is posted; it does not wait for the user's choice.
        if (!enabled) {
            // 弹窗引导用户开启蓝牙; JS calls this off the UI thread, so the dialog is shown on the main looper
            new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(mUniSDKInstance.getContext())
                    .setTitle("蓝牙未开启")
                    .setMessage("请开启系统蓝牙以扫描和连接设备。")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            // Opens the system Bluetooth settings from the instance's context at
                            // the time of the click.
                            mUniSDKInstance.getContext().startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show());
        }
        return enabled;
    }

    // 判断通知权限
    @UniJSMethod(uiThread = false)
    public boolean isNotificationListenerEnabled() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(mUniSDKInstance.getContext());
        // Access counts as granted only when this app's own package name is in the enabled
        // listener set.
        return packageNames.contains(mUniSDKInstance.getContext().getPackageName());
    }

    // 检查各类权限------电话,联系人,存储,定位
    @UniJSMethod(uiThread = false)
    public JSONObject checkPermissionGroups() {
        // Each group is true only if every permission in it is granted; for example fine location
        // denied with coarse granted gives locationResult false.
        JSONObject jsonObject = new JSONObject();
        Context context = mUniSDKInstance.getContext();
        // 电话权限：拨打电话 + 读取电话状态
        boolean phoneResult = (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) 
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        // 联系人权限
        boolean contactResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        // 新标准（API 33+）要求更细粒度的存储权限，兼容旧版本也保留传统权限检查
        boolean storageResult;
        // On API 33 and above only READ_MEDIA_IMAGES is checked; video and audio permissions do
        // not affect storageResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+ 的新存储权限（根据文件类型细分，例如图片、视频、音频）
            storageResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            // 传统存储权限
            storageResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED 
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        // 定位权限：包含精确定位和模糊定位
        boolean locationResult = (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        
        // 相机权限
        boolean cameraResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // 蓝牙权限
        boolean btResult;
        // API 31 and above need both BLUETOOTH_SCAN and BLUETOOTH_CONNECT; older versions check
        // the BLUETOOTH and BLUETOOTH_ADMIN pair instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 启动扫描权限
            boolean hasBleScan = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            // 连接设备权限
            boolean hasBleConnect = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            btResult =  hasBleScan && hasBleConnect;
        } else {
            btResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED 
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        }

        // 是否已开启前台服务
        boolean fgResult = isServiceRunning(context, NotifyService.class);
        // 电池优化状态
        boolean batteryResult = isIgnoringBatteryOptimizations(context);

        // These keys make up the object returned to JS, so renaming one changes what the caller
        // receives.
        jsonObject.put("phoneResult", phoneResult);
        jsonObject.put("contactResult", contactResult);
        jsonObject.put("storageResult", storageResult);
        jsonObject.put("locationResult", locationResult);
        jsonObject.put("cameraResult", cameraResult);
        jsonObject.put("btResult", btResult);
        jsonObject.put("fgResult", fgResult);
        jsonObject.put("batteryResult", batteryResult);

        return jsonObject;
    }

    // 设置前台服务状态
    @UniJSMethod(uiThread = false)
    public void openForegroundService() {
        // 启动前台服务，保持在后台
        Intent serviceIntent = new Intent(mUniSDKInstance.getContext(), NotifyService.class);
        // ContextCompat uses startForegroundService on API 26 and above and startService below; on
        // 26 and above the platform expects the service to enter the foreground soon after it
        // starts.
        ContextCompat.startForegroundService(mUniSDKInstance.getContext(), serviceIntent);
    }

    @UniJSMethod(uiThread = false)
    public void stopForegroundService() {
        Context context = mUniSDKInstance.getContext();
        Intent serviceIntent = new Intent(context, NotifyService.class);
        // stopService returns false when the service is not running; the result is ignored, so
        // calling this twice is harmless.
        context.stopService(serviceIntent);
    }

    // 检测前台服务是否正在运行
    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stops at the first service whose class name matches and reports true only if it is both
        // foreground and started; no match gives false.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return runningServiceInfo.foreground && runningServiceInfo.started;
            }
        }
        return false;
    }

    // 判断是否已关闭电池优化，避免APP被系统清理
    private boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    @UniJSMethod(uiThread = false)
    public void requestIgnoreBatteryOptimizations() {
        Context context = mUniSDKInstance.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        // The request screen opens only while the app is still under optimization; otherwise the
        // call does nothing.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The data URI names this app as the target, in the form package:<packageName>.
            intent.setData(Uri.parse("package:" + packageName));
            // NEW_TASK lets the intent start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopIgnoreBatteryOptimizations() {
        Context context = mUniSDKInstance.getContext();
        // Opens the general battery-optimization list without checking the current state; the user
        // changes the setting there.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * All six switches start true and keep that value until watchNotifySwitch first runs.
     */
    public static boolean  notifyAll = true;
    public static boolean  notifySMS = true;
    public static boolean  notifyWX = true;
    public static boolean  notifyQQ = true;
    public static boolean  notifySINA = true;
    public static boolean  notifyOther = true;

    @UniJSMethod(uiThread = false)
    public void watchNotifySwitch(JSONObject params) {
        // Each call overwrites all six switches in turn, so params is expected to carry every key
        // as a boolean.
        notifyAll = params.getBoolean("notifyAll");
        notifySMS = params.getBoolean("notifySMS");
        notifyWX = params.getBoolean("notifyWX");
        notifyQQ = params.getBoolean("notifyQQ");
        notifySINA = params.getBoolean("notifySINA");
        notifyOther = params.getBoolean("notifyOther");
    }
}
