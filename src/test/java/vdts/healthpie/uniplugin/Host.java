/*
 * Acts as the host for the uni-app modules. start resets the statics that the modules and the
 * connection manager share, turns Bluetooth on, runs Ble_AppProxy's hook and opens a Page. module
 * attaches an SDK instance whose context is that page and which records each global event's
 * connectState into events. connected builds on both to leave a module linked and synced with a
 * watch. until and run advance the Robolectric main looper together with real background threads.
 */
package vdts.healthpie.uniplugin;

import android.bluetooth.BluetoothAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallanor.tool.ToolModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ble.connection.BleConnectionManager;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import standin.WtWatch;

/** The host's part for the tests, as example/Start does it: a page, modules on it, the connectEvent states. */
public class Host {
    /**
     * Thread-safe, since events can be added while the test thread polls its size through until.
     */
    public static final List<Object> events = new CopyOnWriteArrayList<>();
    public static AppCompatActivity page;

    /** The app as at start (the process's statics reset), Bluetooth on, a page open. */
    public static void start() {
        // Nulled before the hook below runs, so a fresh manager and queue are set up.
        BleConnectionManager.instance = null;
        BleConnectionManager.commandQueue = null;
        BleModule.ConnectStatus = 0;
        ToolModule.notifyAll = ToolModule.notifySMS = ToolModule.notifyWX = true;
        ToolModule.notifyQQ = ToolModule.notifySINA = ToolModule.notifyOther = true;
        events.clear();
        // Robolectric's default adapter is switched on, so connection code finds Bluetooth
        // enabled.
        BluetoothAdapter.getDefaultAdapter().enable();
        new Ble_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Page.class).setup().get();
    }

    public static <T extends UniModule> T module(T module) {
        // The module takes both its context and its global events from this instance, so the
        // override routes them to the page and to events.
        module.mUniSDKInstance = new AbsSDKInstance() {
            @Override
            public android.content.Context getContext() {
                return page;
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                // Only connectState is kept; an event without it adds null.
                events.add(params.get("connectState"));
            }
        };
        return module;
    }

    public static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /** A BleModule linked to a WT watch at mac, its system and time frames taken. */
    public static BleModule connected(String mac, UniJSCallback callback) {
        WtWatch.at(mac);
        BleModule module = module(new BleModule());
        module.initBle(callback);
        module.connectDevice(json("{\"macEt\":\"" + mac + "\"}"));
        // Returns only after the system and time frames have arrived, so callers start from a
        // synced link.
        until(() -> WtWatch.received.size() == 2);
        return module;
    }

    /** Runs the page's looper and the background threads until condition holds, for 5 s at most. */
    public static void until(BooleanSupplier condition) {
        // At most 250 rounds of run(20) make roughly 5 s. The loop ends without failing if
        // condition never holds, which leaves the failure to the caller's assertions.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(20);
        }
    }

    public static void run(long millis) {
        // Advances the main looper's clock by millis, sleeps as long in real time so background
        // threads move on, then runs whatever they posted meanwhile; run(0) just drains the queue.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    public static class Page extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // Must come before super.onCreate, since AppCompat components such as the tests'
            // AlertDialog need a Theme.AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }
}
