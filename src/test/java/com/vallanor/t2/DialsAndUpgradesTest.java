/*
 * Drives the JieLi side of a connected T2 watch through DataClient. JlWatch keeps the watch's
 * files, dial, background, contacts, battery and versions, and T2Watch the data link. Dial
 * actions, OTA statuses and errors are collected by observers on the host page, and each test
 * waits until the expected entry shows up. The @Before method resets static state that earlier
 * tests in the same JVM leave behind, and each test stops the host afterwards, so each test works
 * like a fresh app start.
 */
package com.vallanor.t2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.norsavo.blewatch.base.Model.BatteryModel;
import com.norsavo.blewatch.base.Model.ContactModel;
import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.DialAction;
import com.norsavo.blewatch.base.sdk.DialStatus;
import com.norsavo.blewatch.base.sdk.DialType;
import com.norsavo.blewatch.base.sdk.OtaStatus;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.CropScreen;
import standin.JlWatch;
import standin.Phone;
import standin.T2Watch;
import util.FileUtil;

/** The JieLi side of a connected T2 watch, as an app calls it through DataClient. */
@RunWith(RobolectricTestRunner.class)
public class DialsAndUpgradesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataClient client = DataClient.getInstance();

    /**
     * What a new process would not have: the upgrade and 4G managers of an earlier test, its last OTA error, and the
     * FileProvider roots of its files directory.
     */
    @Before
    public void newProcess() throws Exception {
        // sCache is a private static map in FileProvider that holds the path roots it has read;
        // clearing it by reflection makes each test's files directory be read again.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The OTA and 4G managers sit in static fields, so they are nulled to be rebuilt by this
        // test.
        ota.UpgradeViewModel.instance = null;
        ota.UpgradeViewModel.otaManager = null;
        ble.NetworkOtaManager.instance = null;
        // A last error time of 0 and upgrading set to false clear the error and busy state a
        // previous upgrade left.
        transfer.DataTransfer.getInstance().setLastErrorTime(0);
        ota.OtaDataVm.INSTANCE.getOtaUpgradingLive().setValue(false);
    }

    @After
    public void unbind() {
        T2Host.stop();
    }

    private List<DialAction> dialActions() {
        List<DialAction> actions = new CopyOnWriteArrayList<>();
        client.observeDialActionStatus(T2Host.page, actions::add);
        // Clears whatever the observer delivered on registering, so only actions from this point
        // count.
        actions.clear();
        return actions;
    }

    private static boolean has(List<DialAction> actions, DialType type, DialStatus status) {
        for (DialAction a : actions) if (a.getType() == type && a.getStatus() == status) return true;
        return false;
    }

    private static File file(String name, int size) throws IOException {
        File f = new File(FileUtil.getInstance().getFilePath(name));
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /**
     * Turns a callback call into a blocking result: onSuccess stores the value and onFailed stores
     * nothing, so a failed or slow call returns null after the 3 s wait.
     */
    private <T> T await(java.util.function.Consumer<OnWatchOpCallback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new OnWatchOpCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result.set(t);
            }

            @Override
            public void onFailed(BaseError error) {
            }
        });
        T2Host.until(() -> result.get() != null, 3000);
        return result.get();
    }

    private List<String> dials() {
        List<String> paths = new ArrayList<>();
        // The explicit type argument tells await which result type getWatchDial's callback
        // carries.
        for (FatFile f : this.<ArrayList<FatFile>>await(client::getWatchDial)) paths.add(f.getPath());
        return paths;
    }

    private String current() {
        return this.<FatFile>await(client::getCurrentWatchDial).getPath();
    }

    @Test
    public void aDialIsSentListedShownSelectedAndDeletedAndAnErrorHasItsText() throws Exception {
        T2Host.start(true);
        T2Host.connect();
        List<DialAction> actions = dialActions();
        client.sendWatchDial(file("dial_t1.bin", 3000).getPath());
        T2Host.until(() -> has(actions, DialType.CREATE, DialStatus.SUCCESS), 5000);
        // The sent file shows up in the dial list under its name at the root and becomes the
        // current dial.
        assertTrue(dials().contains("/dial_t1.bin"));
        assertEquals("/dial_t1.bin", current());
        assertNotNull(client.getWatchConfigure());

        // selectDial takes the dial's name without the leading slash; current() reports it with
        // one.
        client.selectDial("WATCH2");
        T2Host.until(() -> "/WATCH2".equals(current()), 3000);
        assertEquals("/WATCH2", current());
        actions.clear();
        client.deleteWatchDial("/dial_t1.bin");
        T2Host.until(() -> has(actions, DialType.DELETE, DialStatus.SUCCESS), 3000);
        assertFalse(dials().contains("/dial_t1.bin"));

        // the dial on show can't be deleted: the app shows the watch's reason
        String[] texts = app.getResources().getStringArray(R.array.dial_errors);
        // dial_errors is indexed by error code minus one, so ERR_IN_USE maps to the toast text
        // shown here.
        client.deleteWatchDial("/WATCH2");
        T2Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(texts[JlWatch.ERR_IN_USE - 1], ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the dial on the watch.
        assertTrue(dials().contains("/WATCH2"));

        actions.clear();
        client.selectDial("WATCH9");
        // An unknown dial name ends as a CREATE error carrying ERR_NOT_FOUND, and getDialErrMsg
        // gives the same array text.
        T2Host.until(() -> has(actions, DialType.CREATE, DialStatus.ERROR), 3000);
        DialAction error = actions.get(actions.size() - 1);
        assertEquals(JlWatch.ERR_NOT_FOUND, error.getCodeErr());
        assertEquals(texts[JlWatch.ERR_NOT_FOUND - 1], client.getDialErrMsg(error));
    }

    /**
     * inJustDecodeBounds reads only the width and height; for a file not yet written both come
     * back as -1, so the poll keeps waiting.
     */
    private static List<Integer> size(File image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        return Arrays.asList(bounds.outWidth, bounds.outHeight);
    }

    @Test
    public void aDiyDialIsCroppedPreviewedConvertedSentAndPutOnTheDial() {
        T2Host.start(true);
        T2Host.connect();
        List<DialAction> actions = dialActions();
        // The picked image goes through getDiyDialUri before cropping and must give a Uri.
        Uri picked = client.getDiyDialUri(Uri.parse(Phone.addImage("photo", "#33AA55")));
        assertNotNull(picked);
        UCrop request = client.cropPhoto(picked);
        // CropScreen.accept answers the crop request and returns the result intent whose output
        // Uri is used next.
        Intent cropped = CropScreen.accept(T2Host.page, request);
        Bitmap face = Bitmap.createBitmap(320, 385, Bitmap.Config.ARGB_8888);
        // The id 7 names the preview viewJl7.jpeg and, after conversion, the file BGP_W7 sent and
        // enabled below; the 320 by 385 face sets the preview's size.
        client.cropDiyDial(UCrop.getOutput(cropped), true, "7", face);
        // the preview is written off the main thread, with no word when it is done
        File preview = new File(FileUtil.getInstance().getFilePath("viewJl7.jpeg"));
        T2Host.until(() -> Arrays.asList(320, 385).equals(size(preview)), 5000);
        assertEquals(Arrays.asList(320, 385), size(preview));

        // Conversion uses the background prefix with the same id and is reported as a CONVERT
        // action.
        client.convertDialImg(DataClient.DIAL_BG_PREFIX, "7");
        T2Host.until(() -> has(actions, DialType.CONVERT, DialStatus.SUCCESS), 3000);
        actions.clear();
        client.sendDiyDial("BGP_W7");
        T2Host.until(() -> has(actions, DialType.CREATE, DialStatus.SUCCESS), 5000);
        // The watch holds the file at the same size as the local one.
        assertEquals(new File(FileUtil.getInstance().getFilePath("BGP_W7")).length(), JlWatch.get().find("/BGP_W7").getSize());
        // Enabling makes the sent file the watch's background, reported as an ENABLE action.
        client.enableSendFile(DataClient.DIAL_BG_PREFIX, "7");
        T2Host.until(() -> has(actions, DialType.ENABLE, DialStatus.SUCCESS), 3000);
        assertEquals("/BGP_W7", JlWatch.get().getBackground());
    }

    @Test
    public void contactsWrittenToTheWatchAreReadBack() {
        T2Host.start(true);
        T2Host.connect();
        List<List<ContactModel>> seen = new CopyOnWriteArrayList<>();
        client.observeWatchContacts(T2Host.page, list -> seen.add(new ArrayList<>(list)));
        client.sendContactsToWatch(Arrays.asList(new ContactModel("13800138000", "Zhang San"),
                new ContactModel("13900139000", "Li Si")));
        // Contacts keep their order on the watch, so the second one is Li Si.
        T2Host.until(() -> JlWatch.get().readContacts().size() == 2, 3000);
        assertEquals("Li Si", JlWatch.get().readContacts().get(1).getName());
        // Clearing before the read leaves only the lists that readWatchContacts delivers.
        seen.clear();
        client.readWatchContacts();
        T2Host.until(() -> !seen.isEmpty(), 3000);
        List<ContactModel> read = seen.get(seen.size() - 1);
        assertEquals(Arrays.asList("13800138000", "13900139000"),
                Arrays.asList(read.get(0).getMobile(), read.get(1).getMobile()));
    }

    @Test
    public void theBatteryComesFromTheDataLinkAndTheJieLiSide() {
        T2Host.start(true);
        T2Host.connect();
        List<BatteryModel> seen = new CopyOnWriteArrayList<>();
        client.observeBatteryStatus(T2Host.page, seen::add);
        T2Watch.battery(0, 62);
        // The data link's level 62 is shown as 60%, and the JieLi side's 87 below as 90%, so the
        // percent comes in steps of ten.
        T2Host.until(() -> !seen.isEmpty() && "60%".equals(seen.get(seen.size() - 1).getPercent()), 3000);
        JlWatch.get().setBattery(87);
        client.getWatchBattery();
        T2Host.until(() -> "90%".equals(seen.get(seen.size() - 1).getPercent()), 3000);
        assertEquals("90%", seen.get(seen.size() - 1).getPercent());
    }

    /** The upgrade page as the app opens it: otaInit, then its status and error observers, printing nothing. */
    private static List<String> upgradePage() {
        List<String> seen = new CopyOnWriteArrayList<>();
        DataClient.getInstance().otaInit();
        // Statuses are recorded by name and errors as error, name and message, in one list, so
        // tests can match either kind.
        DataClient.getInstance().observeOtaStatus(T2Host.page, s -> seen.add(s.name()));
        DataClient.getInstance().observeOtaError(T2Host.page, s -> seen.add("error " + s.name() + " " + s.getErrMsg()));
        return seen;
    }

    @Test
    public void theDownloadedFirmwareIsUpgradedWithProgressToSuccess() throws Exception {
        T2Host.start(true);
        T2Host.connect();
        // The firmware file under the OTA name is written before the page opens, and the page then
        // reports UPGRADE.
        file(ota.OtaDataVm.getOtaFileName(), 100000);
        int version = JlWatch.get().getFirmwareVersion();
        List<String> seen = upgradePage();
        T2Host.until(() -> seen.contains("UPGRADE"), 5000);
        // Seeing UPGRADE does not mean an upgrade is running; isOnOta stays false until
        // startOtaUpgrade.
        assertFalse(client.isOnOta());
        client.startOtaUpgrade();
        T2Host.until(() -> seen.contains("SUCCESS"), 10000);
        assertTrue(seen.containsAll(Arrays.asList("ON_OTA", "OTA_PROGRESS", "SUCCESS")));
        // A successful upgrade raises the watch's firmware version by one.
        assertEquals(version + 1, JlWatch.get().getFirmwareVersion());
        assertFalse(client.isOtaError());
        client.exitOtaPage();
    }

    @Test
    public void aResourcePackageIsInstalledAndItsFirmwareUpgradedAfterIt() throws Exception {
        T2Host.start(true);
        T2Host.connect();
        // A zip under the OTA file name holds a resource under res/ and a firmware file;
        // startOtaResource installs the first and then upgrades with the second.
        File zip = new File(FileUtil.getInstance().getFilePath(ota.OtaDataVm.getOtaFileName()));
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("res/font_t.bin"));
            out.write(new byte[20000]);
            out.putNextEntry(new java.util.zip.ZipEntry("watch.ufw"));
            out.write(new byte[50000]);
        }
        int version = JlWatch.get().getFirmwareVersion();
        List<String> seen = upgradePage();
        client.startOtaResource();
        T2Host.until(() -> seen.contains("SUCCESS"), 10000);
        assertTrue(seen.containsAll(Arrays.asList("ON_OTA", "OTA_PROGRESS")));
        // The resource lands at the watch's root without its res/ folder, at its full 20000 bytes.
        assertEquals(20000, JlWatch.get().find("/font_t.bin").getSize());
        assertEquals(version + 1, JlWatch.get().getFirmwareVersion());
        client.exitOtaPage();
    }

    @Test
    public void anUpgradeTheWatchDropsIsAnErrorAndTheRetryAfterItIsToldAndUpgrades() throws Exception {
        T2Host.start(true);
        T2Host.connect();
        // At 400000 bytes the upgrade is still running 300 ms after it starts, so the drop comes
        // mid-transfer.
        file(ota.OtaDataVm.getOtaFileName(), 400000);
        List<String> seen = upgradePage();
        T2Host.until(() -> seen.contains("UPGRADE"), 5000);
        client.startOtaUpgrade();
        T2Host.until(client::isOnOta, 3000);
        T2Host.run(300);
        T2Watch.drop();
        // The error carries the firmware timeout text from the app's strings.
        String error = "error ERROR " + app.getString(R.string.ota_firmware_timeout);
        T2Host.until(() -> seen.contains(error), 10000);
        assertTrue(seen.contains("ERROR"));
        assertTrue(client.isOtaError());
        // A dropped upgrade leaves the watch needing a mandatory upgrade, cleared only by the
        // successful retry below.
        assertTrue(JlWatch.get().isMandatoryUpgrade());

        // Waits until the host's latest status is 3, then five more seconds, before opening the
        // page again.
        T2Host.until(() -> T2Host.statuses.get(T2Host.statuses.size() - 1).equals(3), 10000);
        T2Host.run(5000);
        client.otaInit();
        // Re-initialising after the failure reports ERROR_RETRY before the upgrade is started
        // again.
        T2Host.until(() -> seen.stream().anyMatch(s -> s.startsWith("error ERROR_RETRY")), 3000);
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("error ERROR_RETRY")));
        client.startOtaUpgrade();
        T2Host.until(() -> seen.contains("SUCCESS"), 15000);
        assertFalse(JlWatch.get().isMandatoryUpgrade());
        client.exitOtaPage();
    }

    @Test
    public void theFourGModuleIsQueriedAndAnOtaOfItStartedAndCancelled() throws Exception {
        T2Host.start(true);
        T2Host.connect();
        List<Object> infos = new CopyOnWriteArrayList<>();
        client.query4GOtaInfo(T2Host.page, infos::add);
        T2Host.until(() -> !infos.isEmpty(), 3000);
        int version = JlWatch.get().getNetworkVersion();
        // The query result's text shows the watch's 4G version with no OTA running.
        assertEquals("NetworkInfo{version=" + version + ", otaRunning=false}", infos.get(0).toString());
        // A file under the 4G OTA name is written before start4GOta.
        file(ota.OtaDataVm.getOta4GFileName(), 200000);
        client.start4GOta();
        T2Host.until(client::isOn4GOta, 3000);
        assertTrue(client.isOn4GOta());
        client.cancel4GOta();
        T2Host.until(() -> !client.isOn4GOta(), 3000);
        assertFalse(client.isOn4GOta());
        // Cancelling leaves the 4G version unchanged.
        assertEquals(version, JlWatch.get().getNetworkVersion());
        // The observer is removed and the 4G side torn down, so later tests start without them.
        client.removeQuery4GObserver(T2Host.page);
        client.on4GDestroy();
    }

    @Test
    public void theUpgradeReconnectScanSkipsAShortRecordAndStopsAfterSixSeconds() {
        T2Host.start(true);
        T2Host.connect();
        upgradePage();
        bluetooth.OtaDeviceManager manager = ota.UpgradeViewModel.otaManager;
        manager.startReconnect("11:22:33:44:55:66");
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // A 31-byte record with three bytes set near its end, from a device other than the
        // reconnect target, must not stop the scan.
        byte[] record = new byte[31];
        record[26] = (byte) 0xFF;
        record[27] = (byte) 0xD6;
        record[28] = 0x05;
        manager.leScanCallback.onLeScan(other, -60, record);
        // The callback is still registered with the adapter, so the scan goes on.
        assertTrue(org.robolectric.Shadows.shadowOf(adapter).getLeScanCallbacks().contains(manager.leScanCallback));
        // After six seconds the scan has stopped, so a later report finds the callback
        // unregistered.
        T2Host.run(6000);
        manager.leScanCallback.onLeScan(other, -60, new byte[31]);
        assertFalse(org.robolectric.Shadows.shadowOf(adapter).getLeScanCallbacks().contains(manager.leScanCallback));
        client.exitOtaPage();
    }
}
