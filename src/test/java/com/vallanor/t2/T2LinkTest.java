/*
 * Drives T2Module's connect, reconnect, disconnect and write paths against the T2Watch that T2Host
 * sets up. Each test checks the statuses the registered listener records, the stored preferences
 * and the bound service. Every test begins with T2Host.start, which resets the shared statics and
 * picks the Bluetooth stack. The @After hook always calls T2Host.stop, so a test must run start
 * before anything else for the module and page to exist.
 */
package com.vallanor.t2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.norsavo.blewatch.base.Service.AlarmService;
import com.norsavo.blewatch.base.Service.BleService;
import com.norsavo.blewatch.base.Service.BleServiceHelper;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.sdk.BatteryStatus;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import ble.BluetoothUtilImpl;
import common.PreferenceUtil;
import ota.OtaDataVm;
import standin.Phone;
import standin.T2Watch;
import transfer.DataTransfer;
import watch.WatchConnector;

@RunWith(RobolectricTestRunner.class)
public class T2LinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, even a failing one, so the watch is unbound and the page destroyed
     * before the next start resets the statics.
     */
    @After
    public void unbind() {
        T2Host.stop();
    }

    @Test
    public void theStatusListenerHearsEachChangeAndTheConnectedWatchGetsTheNotificationList() {
        T2Host.start(true);
        T2Host.connect();
        // Only the tail is compared because the listener is registered during start, and entries
        // from before the connect are not part of this check; the last three must be 1, 2 and 3,
        // in that order.
        int n = T2Host.statuses.size();
        assertEquals(Arrays.asList(1, 2, 3), T2Host.statuses.subList(n - 3, n));
        // Connecting on the stack picked by start(true) must answer the watch's auth challenge,
        // which T2Watch records among what it received.
        assertTrue(T2Watch.received.contains("JieLi auth challenge, answered"));
        // Connecting also saves the notification list: a listed app package is enabled and the
        // notificationState preference becomes true.
        assertTrue(LoadDataUtil.newInstance().getNotificationAble("com.kakao.talk"));
        assertTrue(PreferenceUtil.getInstance().getBoolean(app, "notificationState", false));
    }

    @Test
    public void connectDeviceBindsOneServiceAndConnectsThroughTheRxAndroidBleStack() {
        T2Host.start(false);
        // An empty address still binds the service and sets the watch client, but it must report
        // no status.
        T2Host.module.connectDevice("");
        T2Host.run(1000);
        BleService.LocalBinder binder = DataTransfer.Companion.getBleService();
        assertNotNull(binder);
        assertSame(BluetoothUtilImpl.getInstance(), BleServiceHelper.INSTANCE.getWatchClient());
        assertTrue(T2Host.statuses.isEmpty());
        T2Host.connect();
        // The real connect reuses the binder from the first call instead of binding a second
        // service.
        assertSame(binder, DataTransfer.Companion.getBleService());
        assertEquals(T2Host.MAC, PreferenceUtil.getInstance().getString(app, SportSyncVm.getPrefMacKey()));
        int n = T2Host.statuses.size();
        // On this stack the list ends with 1 and then 3, with no 2 between them.
        assertEquals(Arrays.asList(1, 3), T2Host.statuses.subList(n - 2, n));
    }

    @Test
    public void reconnectDeviceBringsADroppedWatchBackAndAnAlarmRetriesEachMinute() {
        T2Host.start(true);
        T2Host.connect();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(AlarmService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // After the drop, one second of looper and thread time lets the link notice it and report
        // 4.
        T2Watch.drop();
        T2Host.run(1000);
        assertTrue(T2Host.statuses.contains(4));
        T2Host.module.reconnectDevice();
        T2Host.until(() -> SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED, 10000);
        assertEquals(3, T2Host.statuses.get(T2Host.statuses.size() - 1));
    }

    @Test
    public void disConnectDeviceUnbindsClearsTheMacAndUnpairs() {
        T2Host.start(true);
        T2Host.connect();
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(T2Host.MAC);
        // The watch is bonded first so the test can show that disconnecting removes the bond.
        watch.createBond();
        T2Host.module.disConnectDevice();
        T2Host.run(1500);
        // Disconnecting must mark the battery state unbound, store an empty address, drop the
        // service binder and report 0.
        assertEquals(BatteryStatus.UNBIND, OtaDataVm.INSTANCE.getBatteryLive().getValue().getStatus());
        assertEquals("", PreferenceUtil.getInstance().getString(app, SportSyncVm.getPrefMacKey()));
        assertNull(DataTransfer.Companion.getBleService());
        assertEquals(BluetoothDevice.BOND_NONE, watch.getBondState());
        assertTrue(T2Host.statuses.contains(0));
    }

    @Test
    public void aWriteToTheJieLiLinkReportsItsOwnOutcome() {
        T2Host.start(true);
        T2Host.connect();
        WatchConnector connector = WatchConnector.getInstance();
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(T2Host.MAC);
        // Counting from this point means only entries caused by this write are checked; a 300-byte
        // payload must add at least one.
        int before = T2Watch.received.size();
        assertTrue(connector.writeDataToBLEDevice(new byte[300], watch));
        assertTrue(T2Watch.received.size() > before);
        // With Bluetooth off and half a second for that to take effect, the same call must return
        // false.
        Phone.bluetooth(false);
        T2Host.run(500);
        assertFalse(connector.writeDataToBLEDevice(new byte[10], watch));
    }

    @Test
    public void aModuleWhoseInstanceIsNoPageStillSavesTheNotificationListOnConnect() {
        T2Host.start(true);
        // The instance is replaced by one whose context is the application, not an Activity, and
        // which ignores global events; connect must still save the notification list.
        T2Host.module.mUniSDKInstance = new io.dcloud.feature.uniapp.AbsSDKInstance() {
            @Override
            public android.content.Context getContext() {
                return app;
            }

            @Override
            public void fireGlobalEventCallback(String eventName, java.util.Map<String, Object> params) {
            }
        };
        T2Host.connect();
        assertTrue(LoadDataUtil.newInstance().getNotificationAble("com.kakao.talk"));
        assertTrue(PreferenceUtil.getInstance().getBoolean(app, "notificationState", false));
    }
}
