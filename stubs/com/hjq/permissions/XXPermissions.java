// Replacement for XXPermissions, written from the project's callers.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks runtime permissions with ContextCompat.checkSelfPermission and asks for the missing ones with
 * ActivityCompat.requestPermissions. When the page comes back (the system's permission dialog paused it), the
 * permissions are checked again and the callback is told what was granted and denied.
 */
public final class XXPermissions {
    private static final int REQUEST_CODE = 0x5850;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Set<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** True when every permission is granted; one that the running Android version doesn't have counts as granted. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!granted(context, p)) return false;
        }
        return true;
    }

    private static boolean granted(Context context, String permission) {
        // Only these three permissions are given a first Android version, and every other
        // permission is checked through checkSelfPermission alone. In this stub that includes
        // special permissions such as SYSTEM_ALERT_WINDOW, which XXPermissions checks through
        // their own settings APIs.
        int since = permission.equals("android.permission.POST_NOTIFICATIONS") ? 33
                : permission.startsWith("android.permission.BLUETOOTH_") ? 31
                : permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION") ? 29 : 0;
        if (Build.VERSION.SDK_INT < since) return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) throw new IllegalArgumentException("no permission to request");
        List<String> all = new ArrayList<>(permissions);
        MAIN.post(() -> {
            List<String> missing = new ArrayList<>();
            for (String p : all) if (!granted(context, p)) missing.add(p);
            Activity activity = activityOf(context);
            if (missing.isEmpty() || activity == null || activity.isFinishing()) {
                report(activity, all, callback);
                return;
            }
            Application app = activity.getApplication();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    done(a);
                }

                public void onActivityDestroyed(Activity a) {
                    done(a);
                }

                private void done(Activity a) {
                    if (a != activity) return;
                    app.unregisterActivityLifecycleCallbacks(this);
                    report(activity, all, callback);
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            });
            // The result is read again when this activity next resumes or is destroyed.
            // XXPermissions instead takes it from onRequestPermissionsResult in a fragment of its
            // own.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        });
    }

    private void report(Activity activity, List<String> all, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String p : all) {
            if (granted(context, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                doNotAskAgain |= activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, doNotAskAgain);
    }

    private static Activity activityOf(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
