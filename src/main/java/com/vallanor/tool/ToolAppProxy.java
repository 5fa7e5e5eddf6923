/*
 * Disables and then re-enables the NotifyService component when the main process or any
 * sub-process starts, without killing the app. Both hooks call the same private toggle, so every
 * process start repeats the cycle and leaves the component enabled, whatever state it held before.
 */
package com.vallanor.tool;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.vallanor.tool.service.NotifyService;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class ToolAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        this.toggleNotificationListenerService(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        this.toggleNotificationListenerService(application);
    }

    private void toggleNotificationListenerService(Application application) {
        ComponentName componentName = new ComponentName(application, NotifyService.class);
        PackageManager pm = application.getPackageManager();
        
        // Disable then enable to force system to rebind the NotificationListenerService
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
                
        // Enabling must come last or the service stays disabled; DONT_KILL_APP on both calls keeps
        // the running process alive while the state changes.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
