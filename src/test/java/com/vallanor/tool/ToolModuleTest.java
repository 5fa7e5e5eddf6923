/*
 * Checks ToolModule's Bluetooth prompt, its permission-group report, its foreground-service switch
 * and its battery-optimization screens, on a page set up by Host.start.
 */
package com.vallanor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import standin.Phone;
import vdts.healthpie.uniplugin.Host;

@RunWith(RobolectricTestRunner.class)
public class ToolModuleTest {

    @Test
    public void checksBluetoothAndPermissionsRunsTheServiceAndOpensBatterySettings() {
        Host.start();
        ToolModule tool = Host.module(new ToolModule());
        Phone.bluetooth(false);
        assertFalse(tool.checkSystemBluetoothEnable());
        // The dialog is posted to the main looper, so it shows only once the looper runs.
        Host.run(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The report must have exactly these eight keys, and fgResult is false while no foreground
        // service runs.
        JSONObject groups = tool.checkPermissionGroups();
        assertEquals(new HashSet<>(Arrays.asList("phoneResult", "contactResult", "storageResult", "locationResult",
                "cameraResult", "btResult", "fgResult", "batteryResult")), groups.keySet());
        assertFalse(groups.getBoolean("fgResult"));

        tool.openForegroundService();
        // The 50 ms give the service time to start, so the report flips to true, and then back to
        // false after the stop.
        Host.run(50);
        assertTrue(tool.checkPermissionGroups().getBoolean("fgResult"));
        tool.stopForegroundService();
        Host.run(50);
        assertFalse(tool.checkPermissionGroups().getBoolean("fgResult"));

        // Each call starts one settings screen; the two actions are read back one at a time from
        // the application's started-activity list.
        tool.requestIgnoreBatteryOptimizations();
        tool.stopIgnoreBatteryOptimizations();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void theBluetoothDialogIsShownOnTheMainLooperWhenJsCallsFromItsOwnThread() throws Exception {
        Host.start();
        ToolModule tool = Host.module(new ToolModule());
        Phone.bluetooth(false);
        // The check runs on its own thread and is joined before the looper runs, so the dialog
        // must have been handed to the main looper rather than shown from that thread.
        Thread js = new Thread(tool::checkSystemBluetoothEnable);
        js.start();
        js.join();
        Host.run(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
