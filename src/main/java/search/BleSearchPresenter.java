/*
 * Runs a timed Bluetooth LE scan and reports devices whose advertised name equals one of the
 * configured app names. One shared instance, held in Holder, is configured through getInstance or
 * setParams with a callback and a config list. startSearch clears earlier results and starts a
 * scan only if ScanState reports none running. Each result is matched on a pool thread and
 * recorded once per MAC address, and the list is posted to the callback 500 ms later. Scans end
 * through disposeBle when the used time reaches the budget or stopSearch runs; scan errors may
 * restart the scan for the time left.
 */
package search;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import ble.ScanState;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.norsavo.blewatch.base.Model.DeviceModel;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.ThreadPoolUtil;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.sdk.IUpdateSearch;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleSearchPresenter {

    public Context context;
    public IUpdateSearch callback;
    /**
     * The same list object is handed to addDevices and searchStop, so callers hold a live view
     * that later additions and clearDevices change.
     */
    public CopyOnWriteArrayList<DeviceModel> devices = new CopyOnWriteArrayList<>();
    /**
     * Total search budget in milliseconds, 15 * 1000 = 15000.
     */
    public static int searchTime = 15 * 1000;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public Handler handler = new Handler();
    /**
     * MAC addresses already recorded in this search; emptied by clearDevices so a new search can
     * report them again.
     */
    public Map<String, Boolean> foundAddresses = new HashMap<>();
    /**
     * Comma-terminated app names rebuilt by setParams, e.g. configs named A and B give A,B, with a
     * trailing comma.
     */
    public StringBuffer appNames = new StringBuffer();
    public CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> configs = new CopyOnWriteArrayList<>();

    public static final Holder HOLDER = new Holder();

    public BleSearchPresenter() {
    }

    /**
     * Replaces only the Context of the shared instance; callback and configs keep their earlier
     * values.
     */
    public static BleSearchPresenter getInstance(Context context) {
        HOLDER.presenter.setContext(context);
        return HOLDER.presenter;
    }

    /**
     * A null callback leaves the shared instance untouched, including its Context.
     */
    public static BleSearchPresenter getInstance(Context context, IUpdateSearch call, CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> configDTOS) {
        if (call != null) {
            Dt.d("SearchPresenter getInstance setParams");
            HOLDER.presenter.setParams(context, call, configDTOS);
        }

        return HOLDER.presenter;
    }

    /**
     * configDTOS must not be null, since addAll is called on it. configs and appNames are replaced
     * wholesale, so earlier entries are dropped.
     */
    public void setParams(Context context, IUpdateSearch call, CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO> configDTOS) {
        HOLDER.presenter.setContext(context);
        callback = call;
        if (configs.size() > 0) {
            configs.clear();
        }
        configs.addAll(configDTOS);
        int i = appNames.length();
        if (i > 0)
            appNames.delete(0, i);
        for (SportWatchAppFunctionConfigDTO config : configs) {
            appNames.append(config.getAppName()).append(",");
        }
    }

    public static class Holder {
        public final BleSearchPresenter presenter = new BleSearchPresenter();
    }


    public void setContext(Context c) {
        context = c;
    }

    /**
     * Clears the searching flag and gives the callback the current list, but does not dispose the
     * running scan.
     */
    public void finishSearch() {
        ScanState.setSearching(false);
        if (callback != null)
            callback.searchStop(devices);
    }


    public final void searchTask() {
        researchTask(searchTime);
    }

    // 开始搜索，如果正在搜索，则不处理
    public void startSearch() {
        Dt.e("SearchPresenter startSearch getSearchEndStatus()=" + ScanState.isSearching());
        // 清除设备列表
        clearDevices();
        // Devices are cleared even when a scan is already running, so a repeated call empties the
        // list mid-scan without starting another scan.
        if (!ScanState.isSearching()) {
            ScanState.setSearching(true);
            Dt.d("SearchPresenter searchTask() 开搜索设备");
            searchTask();
        }
    }

    // 停止搜索
    public void stopSearch() {
        // With the callback cleared, pending 500 ms posts report nothing, and the error path ends
        // the search instead of restarting it.
        callback = null;
        Dt.d("stopSearch() setiBleScanCallback");
        disposeBle();
    }

    public long researchStartTime = 0L;// 上次开始搜索的时间
    public int uiSearchTime = 0;// 当前页面搜索时间

    /**
     * Starts a scan for the remaining researchTime ms of the searchTime budget and records its
     * start time. The first call passes 15000, so uiSearchTime becomes 0; a restart with 6000 ms
     * left sets it to 15000 - 6000 = 9000.
     */
    public final void researchTask(int researchTime) {
        ScanState.setSearching(true);
        Dt.d("SearchPresenter researchTask() entry. ");
        // 开始搜索
        researchStartTime = System.currentTimeMillis();
        uiSearchTime = searchTime - researchTime;// 已用去的搜索时间，首次搜索为0
        // A new RxBleClient is created for each scan attempt from the Context current at that
        // moment.
        RxBleClient bleClient = RxBleClient.create(context);
        Disposable subscribe = bleClient
                .scanBleDevices(
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build()
                )
                .subscribe(
                        scanResult -> {
                            // Results are kept only while uiSearchTime is below searchTime. Within
                            // this class, that value changes only in researchTask, disposeBle and
                            // setUiSearchTime.
                            if (searchTime - uiSearchTime > 0) {
                                BluetoothDevice device = scanResult.getBleDevice().getBluetoothDevice();
                                Dt.d("iBleScanCallback addDevices onDeviceFounded entry." + ScanState.isSearching());
                                addDevice("mSearchResponse onDeviceFounded->", device);
                            } else {// 停止搜索
                                Dt.d("iBleScanCallback addDevices finish. disposeBle(), uiSearchTime=" + uiSearchTime);
                                // Disposing from inside onNext ends this subscription and every
                                // other scan held in disposables.
                                disposeBle();
                            }
                        },
                        throwable -> {
                            long distance = (System.currentTimeMillis() - researchStartTime);
                            Dt.d("SearchPresenter researchTask() throwable entry, distance=" + distance + ",iUpdateSearch=" + callback);
                            // Errors less than 1000 ms after the last start end the search without
                            // a restart; otherwise the scan is disposed and restarted, for the time
                            // left, only while a callback is set and dt is at least 2000 ms.
                            if (distance >= 1000) {
                                researchStartTime = System.currentTimeMillis();
                                // dt is the budget left. With uiSearchTime 9000, dt = 6000 and the
                                // scan restarts; with 14000, dt = 1000 and the search ends.
                                int dt = searchTime - uiSearchTime;
                                // disposeBle resets uiSearchTime to 0 and clears the flag, but dt
                                // was captured first, so researchTask can recompute uiSearchTime
                                // from it.
                                disposeBle();
                                boolean haveTime = dt >= 2000;
                                if (callback != null && haveTime) {// 结束搜索，开启重新搜索
                                    Dt.d("SearchPresenter mSearchResponse onSearchStopped() searchTask 补充搜索");
                                    researchTask(dt);
                                } else {// 搜索结束
                                    ScanState.setSearching(false);

                                }
                            } else {// 扫描已失败，搜索结束
                                ScanState.setSearching(false);
                            }
                        }
                );
        // Held so disposeBle can cancel all running scans with one clear, which leaves the
        // container usable for the next scan.
        disposables.add(subscribe);
    }

    public void disposeBle() {
        uiSearchTime = 0;
        ScanState.setSearching(false);
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Lets the caller advance the used time that the scan-result handler compares with searchTime;
     * the log shows the value before the change.
     */
    public void setUiSearchTime(int t) {
        Dt.d("SearchPresenter setUiSearchTime() uiSearchTime=" + uiSearchTime);
        uiSearchTime = t;
    }

    public final void clearDevices() {
        foundAddresses.clear();
        devices.clear();
    }

    /**
     * Does nothing unless a search is flagged. Matching runs on a pool thread and rechecks the
     * flag for each config, so a search stopped meanwhile adds nothing further.
     */
    public final void addDevice(String msg, final BluetoothDevice device) {
        if (ScanState.isSearching()) {// 仅在搜索中处理
            ThreadPoolUtil.INSTANCE.execRunnable(() -> {

                // 记录已经搜索到的设备
                if (device != null && !TextUtils.isEmpty(device.getName()) && !foundAddresses.containsKey(device.getAddress())) {
                    for (SportWatchAppFunctionConfigDTO configDTO : configs) {
                        if (ScanState.isSearching()) {
                            boolean foundAddress = foundAddresses.containsKey(device.getAddress());
                            // Names must match a config app name exactly. The fresh containsKey
                            // check stops a second add when several configs share a name.
                            if (configDTO.getAppName().equals(device.getName()) && !foundAddress) {
                                foundAddresses.put(device.getAddress(), true);
                                DeviceModel deviceModel = new DeviceModel(configDTO.getAppName());
                                deviceModel.mac = device.getAddress();
                                deviceModel.img = configDTO.productImg;
                                devices.add(deviceModel);

                                Dt.e(msg + "iBleScanCallback addDevice " + deviceModel.mac + ", getName = " + device.getName());

                                // Each match schedules its own post on the Handler's thread, and
                                // each post sends the whole list as it stands then. Three quick
                                // matches therefore give three addDevices calls.
                                handler.postDelayed(() -> {
                                    if (callback != null) {
                                        callback.addDevices(devices);
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            });
        }
    }


}
