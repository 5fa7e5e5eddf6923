/*
 * Drives BleModule, ToolModule and NativePageActivity as the host app would. Host supplies the
 * page and the SDK instance and records the connectState events, while WtWatch acts as the watch.
 * Host.start runs before every test, so shared statics start from the same values each time. The
 * tests cover the app-proxy hooks and the connect flow, from MAC checks through the two frames
 * sent after linking to close. They also cover actions the watch triggers on the phone, the
 * reporting of notification access with its settings dialog, and the native page's result.
 */
package vdts.healthpie.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.vallanor.tool.ToolAppProxy;
import com.vallanor.tool.ToolModule;
import com.vallanor.tool.service.NotifyService;
import com.zalsania.wtsdk.ble.conn.WTBleClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.connection.BleConnectionManager;
import standin.Phone;
import standin.WtWatch;

@RunWith(RobolectricTestRunner.class)
public class BleModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void hooksSetTheClientUpAndRebindTheListener() {
        // Cleared first, so the assertion below proves Ble_AppProxy's hook creates the queue.
        BleConnectionManager.commandQueue = null;
        new Ble_AppProxy().onCreate(app);
        new ToolAppProxy().onCreate(app);
        assertNotNull(BleConnectionManager.commandQueue);
        // ToolAppProxy's hook is expected to leave the NotifyService component enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NotifyService.class)));
    }

    @Test
    public void connectChecksTheMacSyncsTheWatchAndCloses() {
        BleModule module = Host.module(new BleModule());
        module.initBle(null);
        // An empty address is expected to be rejected with the "MAC地址不能为空" toast.
        module.connectDevice(Host.json("{\"macEt\":\"\"}"));
        assertEquals("MAC地址不能为空", ShadowToast.getTextOfLatestToast());
        // A five-character address fails the length check instead.
        module.connectDevice(Host.json("{\"macEt\":\"AA:BB\"}"));
        assertEquals("MAC地址长度不正确", ShadowToast.getTextOfLatestToast());
        WtWatch.at("AA:BB:CC:DD:EE:11");
        // The watch sits at the bare address, so the spaces around this one must be trimmed for
        // the link to form.
        module.connectDevice(Host.json("{\"macEt\":\" AA:BB:CC:DD:EE:11 \"}"));
        // Waits for both frames the module sends after linking; by then the host has seen
        // connectState 1 and then 2.
        Host.until(() -> WtWatch.received.size() == 2);
        assertEquals(Arrays.asList(1, 2), Host.events);
        assertEquals("system Android, SDK 35", WtWatch.received.get(0));
        assertTrue(WtWatch.received.get(1).startsWith("time "));
        // Closing is expected to add connectState 0 after the earlier values.
        module.closeDevice();
        Host.until(() -> Host.events.size() == 3);
        assertEquals(Arrays.asList(1, 2, 0), Host.events);
    }

    @Test
    public void theWatchRingsPressesKeysHangsUpAndSetsDisturbMode() {
        List<Object> camera = new ArrayList<>();
        // Passing camera::add as the module's callback makes camera events from the watch land in
        // that list.
        Host.connected("AA:BB:CC:DD:EE:12", camera::add);
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created is captured, and every data source gets a 30-second length with
        // no preparation delay, so the ring can start at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<Boolean> disturb = new ArrayList<>();
        new WTBleClient().setDisturbModeChange(disturb::add);
        AudioManager audio = Host.page.getSystemService(AudioManager.class);
        // Starting at 5 lets the expected 4 below show a single step down from the watch's
        // commands.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        WtWatch.findPhone(true);
        // run(0) only drains the main looper, which is enough for the find-phone command to reach
        // the player.
        Host.run(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        WtWatch.findPhone(false);
        WtWatch.camera(1);
        WtWatch.music(4, 255);
        WtWatch.music(1, 253);
        WtWatch.hangUp();
        WtWatch.disturbMode(true);
        // All of the watch's commands above are processed in this one drain, before any of the
        // checks.
        Host.run(0);
        // Turning find-phone off is expected to release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(Arrays.asList(1), camera);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        // Each media key is expected as a down event followed by an up event.
        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), Arrays.asList(keys.get(0).getAction(), keys.get(1).getAction()));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Hang-up is seen only through the log line written under the PhoneUtil tag.
        assertTrue(ShadowLog.getLogsForTag("PhoneUtil").get(0).msg.startsWith("endCall"));
        // The listener was set on a newly created WTBleClient, not one tied to the module, yet it
        // is expected to receive the change.
        assertEquals(Arrays.asList(true), disturb);
    }

    @Test
    public void notificationAccessIsReportedAndTheDialogLeadsToItsSettings() {
        BleModule module = Host.module(new BleModule());
        ToolModule tool = Host.module(new ToolModule());
        // With no access granted, both modules are expected to report false.
        assertFalse(module.isNotificationEnabled() || tool.isNotificationListenerEnabled());
        module.showNotificationDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run, so the settings activity gets started.
        Host.run(0);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // After Phone grants access, both checks are expected to turn true.
        Phone.allowNotificationAccess();
        assertTrue(module.isNotificationEnabled() && tool.isNotificationListenerEnabled());
    }

    @Test
    public void nativePageFinishesWithItsRespondAndTheRequestCode() {
        // Robolectric only records this start, so the activity is built by hand below from the
        // recorded intent.
        Host.page.startActivityForResult(new Intent(Host.page, NativePageActivity.class), TestModule.REQUEST_CODE);
        Intent opened = shadowOf(Host.page).getNextStartedActivity();
        NativePageActivity page = Robolectric.buildActivity(NativePageActivity.class, opened).setup().get();
        FrameLayout content = page.findViewById(android.R.id.content);
        ((FrameLayout) content.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        // The page is expected to return the request code itself as its result code.
        assertEquals(TestModule.REQUEST_CODE, shadowOf(page).getResultCode());
        assertEquals("我是原生页面", shadowOf(page).getResultIntent().getStringExtra("respond"));
    }
}
