package com.vallanor.t2;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import common.PreferenceUtil;
import ota.OtaDataVm;
import standin.Phone;
import standin.T2Watch;
import transfer.DataTransfer;
import vdts.healthpie.uniplugin.Host;
import watch.WatchConnector;
import watch.WatchManager;

/**
 * The host's part for the T2 tests, as example/Start does it: the SDK started by T2AppProxy, the user's
 * permissions, Bluetooth on, a T2 watch in range, and a page with T2Module on it whose status callback is kept.
 */
public class T2Host {
    public static final String MAC = "C0:FF:EE:00:11:22";
    public static final List<Object> statuses = new CopyOnWriteArrayList<>();
    public static AppCompatActivity page;
    public static T2Module module;
    static ActivityController<Host.Page> pageController;

    /** The app as at start, the process's statics reset; jl picks the JieLi or the RxAndroidBle stack. */
    public static void start(boolean jl) {
        Thread.currentThread().setName("main");
        if (Boolean.getBoolean("logcat")) org.robolectric.shadows.ShadowLog.stream = System.out;
        SportSyncVm.getSyncStatusLiveData().setValue(null);
        SportSyncVm.setStopConnect(false);
        BluetoothSdkClient.getInstance().resetConnectTime();
        DataTransfer.Companion.setBleService(null);
        DataTransfer.Companion.getCameraLiveData().setValue(null);
        WatchConnector.instance = null;
        WatchManager.instance = null;
        WatchManager.lastInitTime = 0;
        OtaDataVm.INSTANCE.setWatchTime(0L);
        OtaDataVm.INSTANCE.setWatchInitStatus(false);
        statuses.clear();
        Application app = RuntimeEnvironment.getApplication();
        new T2AppProxy().onCreate(app);
        PreferenceUtil.getInstance().setJLWatch(app, jl);
        Phone.system();
        Phone.allow(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS",
                "android.permission.SCHEDULE_EXACT_ALARM", "android.permission.READ_SMS", "android.permission.CAMERA"});
        Phone.location(true);
        Phone.bluetooth(true);
        T2Watch.at(MAC, "T2 watch");
        pageController = Robolectric.buildActivity(Host.Page.class).setup();
        page = pageController.get();
        Host.page = page;
        module = Host.module(new T2Module());
        module.registerBleStatusListener(statuses::add);
        run(1500);
    }

    /** Unbinds the watch through T2Module and closes the page, as the app's end would. */
    public static void stop() {
        module.disConnectDevice();
        run(1500);
        pageController.pause().stop().destroy();
    }

    /** Connects the watch through T2Module, as JS does, and waits until it is ready for commands. */
    public static void connect() {
        module.connectDevice(MAC);
        until(() -> SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED, 10000);
    }

    /** Runs the page's looper and the background threads until condition holds, for at most millis. */
    public static void until(BooleanSupplier condition, long millis) {
        for (long spent = 0; spent < millis && !condition.getAsBoolean(); spent += 20) {
            run(20);
        }
    }

    public static void run(long millis) {
        for (long spent = 0; spent < millis; spent += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
