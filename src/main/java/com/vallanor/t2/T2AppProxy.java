/*
 * Initializes the SdkClient singleton with the Application in both the main process and each
 * sub-process, turning on logcat and file logging through the chained setters.
 */
package com.vallanor.t2;

import android.app.Application;
import android.util.Log;

import com.norsavo.blewatch.base.sdk.SdkClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class T2AppProxy implements UniAppHookProxy {

    private static final String TAG = "T2AppProxy";

    @Override
    public void onCreate(Application application) {
        try {
            Log.d(TAG, "onCreate: init SdkClient with application=" + application);
            // Any Throwable, Errors included, is only logged, so the hook returns normally after a
            // failed init; the sub-process hook below runs the same chain.
            SdkClient.INSTANCE.initSdk(application, true)
                    .setLogcat(true)
                    .setWriteLog(true);
        } catch (Throwable e) {
            Log.e(TAG, "onCreate: initSdk failed", e);
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {
        try {
            Log.d(TAG, "onSubProcessCreate: init SdkClient for sub-process with application=" + application);
            SdkClient.INSTANCE.initSdk(application, true)
                    .setLogcat(true)
                    .setWriteLog(true);
        } catch (Throwable e) {
            Log.e(TAG, "onSubProcessCreate: initSdk failed", e);
        }
    }
}
