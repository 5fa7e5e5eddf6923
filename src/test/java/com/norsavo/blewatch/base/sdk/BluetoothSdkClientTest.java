/*
 * Checks BluetoothSdkClient against a started T2Host: searches filtered by a watch list, a search
 * whose scan fails at once, the request to turn Bluetooth on, and bonding through the companion
 * dialog. The client is a singleton shared by every test. Each test starts the host itself and the
 * @After method stops it, so no connection outlives a test.
 */
package com.norsavo.blewatch.base.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.companion.CompanionDeviceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavo.blewatch.base.Model.DeviceModel;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.vallanor.t2.T2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.ScanState;
import search.BleSearchPresenter;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSdkClientTest {
    private final BluetoothSdkClient client = BluetoothSdkClient.getInstance();

    @After
    public void unbind() {
        T2Host.stop();
    }

    @Test
    public void aSearchReportsTheWatchesOnTheFilterListIgnoresARepeatWithin500MsAndTimesOut() {
        T2Host.start(true);
        Found first = new Found(), second = new Found();
        // Both searches run at once; only the first filter's app name matches the watch, so the
        // second must stay empty.
        client.searchDevices(T2Host.page, first, filter("T2 watch"));
        client.searchDevices(T2Host.page, second, filter("Other watch"));
        T2Host.until(() -> !first.found.isEmpty(), 5000);
        assertEquals(T2Host.MAC, first.found.get(0).mac);
        assertTrue(second.found.isEmpty());
        // The stop callback comes only when the search times out, hence the long wait; its single
        // entry shows the watch was listed once.
        T2Host.until(() -> first.stopped != null, 17000);
        assertEquals(1, first.stopped.size());
    }

    @Test
    public void aScanThatFailsAtOnceEndsTheSearchSoTheNextOneStarts() {
        T2Host.start(true);
        Phone.bluetooth(false);
        BleSearchPresenter.getInstance(T2Host.page, new Found(), filter("T2 watch")).startSearch();
        // With Bluetooth off the scan fails, and the search state must already be clear here,
        // since the second search below relies on it.
        T2Host.run(200);
        assertFalse(ScanState.isSearching());
        Phone.bluetooth(true);
        Found found = new Found();
        BleSearchPresenter.getInstance(T2Host.page, found, filter("T2 watch")).startSearch();
        T2Host.until(() -> !found.found.isEmpty(), 5000);
        BleSearchPresenter.getInstance(T2Host.page).stopSearch();
        assertEquals(T2Host.MAC, found.found.get(0).mac);
    }

    @Test
    public void theSystemIsAskedToTurnBluetoothOn() {
        T2Host.start(true);
        Phone.bluetooth(false);
        assertFalse(client.isOpenBluetooth());
        client.openBluetooth(T2Host.page);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(T2Host.page).getNextStartedActivityForResult().intent.getAction());
        Phone.bluetooth(true);
        assertTrue(client.isOpenBluetooth());
    }

    @Test
    public void pairingBondsTheWatchThroughTheCompanionDialog() {
        T2Host.start(true);
        T2Host.connect();
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> pairStatus = new ArrayList<>();
        client.addPairStatus(main, pairStatus::add);
        // No bond exists yet, so the only status reported is BOND_NONE.
        client.btCreateBond(main);
        T2Host.run(200);
        assertEquals(List.of(BluetoothDevice.BOND_NONE), pairStatus);
        client.btSearchPair(main, "T2.*", T2Host.MAC, 7);
        // Picks the watch's MAC in the companion dialog opened by btSearchPair, which leads to the
        // bond checked next.
        Phone.pickCompanion(T2Host.MAC);
        T2Host.run(200);
        assertEquals(BluetoothDevice.BOND_BONDED, client.getBondStatus());
        client.unpairDevice();
        // Unpairing also removes the companion association made during pairing.
        assertTrue(main.getSystemService(CompanionDeviceManager.class).getAssociations().isEmpty());
    }

    /**
     * Builds a one-entry watch list; its appName decides whether the found watch passes the
     * filter, as the two searches above show.
     */
    private static CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> filter(String appName) {
        SportWatchAppFunctionConfigDTO config = new SportWatchAppFunctionConfigDTO();
        config.appName = appName;
        config.productImg = "watch.png";
        return new CopyOnWriteArrayList<>(List.of(config));
    }

    /**
     * Collects search callbacks: found grows with each batch in a copy-on-write list the test
     * thread can poll, and stopped stays null until the search ends, which is what the tests wait
     * on.
     */
    static class Found implements IUpdateSearch {
        final List<DeviceModel> found = new CopyOnWriteArrayList<>();
        List<DeviceModel> stopped;

        @Override
        public void addDevices(CopyOnWriteArrayList<DeviceModel> devices) {
            found.addAll(devices);
        }

        @Override
        public void searchStop(CopyOnWriteArrayList<DeviceModel> devices) {
            stopped = new ArrayList<>(devices);
        }
    }

    /** An app's main page, where the SDK asks for pairing. */
    public static class MainActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // An AppCompat theme has to be set before super.onCreate, because AppCompatActivity
            // requires one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }
}
