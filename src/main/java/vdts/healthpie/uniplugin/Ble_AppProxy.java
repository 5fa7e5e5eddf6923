/*
 * Initialises the watch BLE client with the Application, both in the main process and in each
 * sub-process the app host creates.
 */
package vdts.healthpie.uniplugin;

import android.app.Application;

import com.zalsania.wtsdk.ble.conn.WTBleClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class Ble_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        WTBleClient.init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        WTBleClient.init(application);
    }
}
