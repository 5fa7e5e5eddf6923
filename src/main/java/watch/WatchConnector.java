/*
 * Keeps one BLE link to a watch through RxAndroidBle. It opens a shared connection, finds the
 * write characteristic and subscribes to two notification characteristics, then runs WatchManager
 * verification and reports each stage as a BleStatus to SportSyncVm and to the stored
 * StatusCallback. A main-looper Handler runs the connect, watch-init, bond-check and teardown
 * steps by message code, so most steps are posted rather than called directly. A successful link
 * goes connectDevice, connectBleDevice, connectedSucceed, initWatch, watchManagerInit,
 * watchInitCallback, then getDeviceInfo, which posts the bond check. Commands leave through
 * sendCommand's queue and the blocking writeDataToBLEDevice, while incoming frames go to
 * WatchManager, the event listener or DataParser; init must run before any connect.
 */
package watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jakewharton.rx.ReplayingShare;
import com.jieli.bluetooth_connect.bean.BluetoothOption;
import com.jieli.bluetooth_connect.impl.BluetoothManager;
import com.jieli.bluetooth_connect.interfaces.callback.BluetoothEventCallback;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.OtaStatus;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import ble.BaseBleManager;
import ble.BleConstants;
import ble.StatusCallback;
import ble.CommandBytes;
import ble.BleOperator;
import ble.GattOperation;
import ble.DataParser;
import Weldalor.SportSyncCommand;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import bluetooth.OtaCallbackAdapter;
import ota.OtaDataVm;
import ota.UpgradeViewModel;
import util.FileUtil;
import util.HexUtil;
import common.PreferenceUtil;
import transfer.DataTransfer;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙连接管理
 * 校验手表
 */
public class WatchConnector extends BaseBleManager implements BleOperator {
    /**
     * Singleton slot filled lazily by getInstance; init returns this reference rather than the
     * receiver.
     */
    public static WatchConnector instance;
    /**
     * Reset to false, with the three counters below reset to 0, both in disconnectDevice and after
     * a failed watch init.
     */
    public boolean authOk;
    public int retryCount;
    public int pairRetryCount;
    public int bondRetryCount;
    /**
     * Per-link guard: cleared before each establishConnection and in disconnectDevice, set once by
     * connectedSucceed. connect, watchManagerInit and getConnectState also read it, so a link only
     * counts as usable after connectedSucceed has run.
     */
    public boolean connectSucceeded = false;
    public final String tag = this.getClass().getSimpleName();
    /**
     * Byte count at or above which writeDataToBLEDevice switches to a long write. It stays 0 until
     * updateMtuSize runs, and while it is 0 every non-null payload, even an empty one, takes the
     * long-write path.
     */
    public int longWriteThreshold = 0;
    /**
     * Single listener that gets onConnection with status 2 after connectedSucceed, status 0 from
     * notifyDisconnected, and every non-empty UUID_AE02 notification. Setting a new one replaces
     * the old one.
     */
    public OtaCallbackAdapter eventListener;
    /**
     * Last status reported by the BluetoothManager callback, -1 until the first report.
     * checkBondLogic acts only on 0, 1 and 3.
     */
    public int btConnectStatus = -1;
    /**
     * Created once by initBluetoothManager and used by tryPair to start a BR/EDR profile
     * connection.
     */
    public BluetoothManager bluetoothManager;

    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls build one
     * instance.
     */
    public static WatchConnector getInstance() {
        if (instance == null) {
            synchronized (WatchConnector.class) {
                if (instance == null) {
                    instance = new WatchConnector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 unless a connection observable exists and the device reports CONNECTED. Because
     * the observable replays the last connection, blockingGet normally returns at once. Any
     * failure is logged and also gives 0.
     */
    public int getMtu() {
        Dt.d(tag + " getMtu() entry");
        int ret = 0;
        boolean isConnected = connectionObservable != null && rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
        if (isConnected) {
            try {
                ret = connectionObservable.firstOrError().blockingGet().getMtu();
            } catch (Exception e) {
                Dt.d(tag + " getMtu Exception e:" + e.getMessage());
            }
        }
        Dt.d(tag + " getMtu() end,ret=" + ret);
        return ret;
    }

    /**
     * Builds the BluetoothManager only on the first call. The priority is set to 0 just before it
     * is checked, so the MTU branch always runs: 150 below API 28, 272 from API 28 on. Scan
     * strategy 0 and reconnect false are set, and the service, read and write UUIDs come from the
     * AE00, AE01 and AE02 constants. The registered callback does no more than record the status
     * for checkBondLogic.
     */
    public final void initBluetoothManager() {
        boolean useMultiDevice = false;
        if (bluetoothManager == null) {
            BluetoothOption option = BluetoothOption.createDefaultOption().setPriority(0);
            option.setUseMultiDevice(useMultiDevice);
            if (option.getPriority() == 0) {
                option.setNeedChangeBleMtu(true);
                if (Build.VERSION.SDK_INT < 28) {
                    option.setMtu(150);
                } else {
                    option.setMtu(272);
                }
            }
            option.setBleScanStrategy(0);
            option.setReconnect(false);
            UUID serviceUuid = UUID.fromString(BleConstants.UUID_AE00);
            UUID readCharacteristicUuid = UUID.fromString(BleConstants.UUID_AE01);
            UUID writeCharacteristicUuid = UUID.fromString(BleConstants.UUID_AE02);
            option.setBleUUID(serviceUuid, readCharacteristicUuid, writeCharacteristicUuid);
            bluetoothManager = new BluetoothManager(context, option);

            bluetoothManager.registerBluetoothCallback(new BluetoothEventCallback() {
                @Override
                public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
                    Dt.d(tag + " tryPair() onBtDeviceConnectStatus, status=" + status);
                    btConnectStatus = status;
                }
            });
        }
    }

    /**
     * 初始化控制器
     */
    public WatchConnector init(Context context, SportSyncVm sportSyncVm) {
        // Context is set first because WatchManager and the BT manager both read it. The BT manager
        // is built only once.
        this.context = context;
        WatchManager.getInstance().setContext(context);
        DataParser.getInstance().setOwner(this);
        // The analysis thread, the handler and BLE status observation are started here, before any
        // connection can emit, so incoming frames and status changes have somewhere to go.
        startAnalysisThread();
        initHandler();
        observeBleStatus();
        // Sets longWriteThreshold before any write can happen; without it the threshold stays 0.
        updateMtuSize();
        //初始化BT相关的管理对象
        initBluetoothManager();
        return instance;
    }

    /**
     * Time of the last accepted unbind; disconnectBtAndUnpair ignores calls within 5000 ms of it,
     * and onDestroy zeroes it to force one through.
     */
    public long lastUnpairTime = 0;

    /**
     * 连接设备
     *
     * @param rxBleDevice
     */
    @Override
    public void connectDevice(RxBleDevice rxBleDevice) {
        // Entry point for a device that is already resolved. It returns quietly when the connect
        // runtime permission is missing or the device is null, and otherwise stores the device for
        // every later step.
        Dt.d(tag + " connectDevice() 直接连接 entry, watching=" + OtaDataVm.INSTANCE.getWatchTime());
        if (!ble.BluetoothUtil.rxBleClient.isConnectRuntimePermissionGranted()) {
            return;
        }
        if (rxBleDevice == null) {
            Dt.d(tag + " bluetoothDevice == null");
            return;
        }
        this.rxBleDevice = rxBleDevice;
        BluetoothDevice device = rxBleDevice.getBluetoothDevice();

        int bond = device.getBondState();

        // A device that is already CONNECTING is not connected again; its status is only reported.
        // During an unfinished OTA it re-posts msgCheckConnect every 1000 ms for up to 30 s from
        // the first such call. For example, the first call at t sets otaStartTime to t; at t+30000
        // the field goes back to 0 and no more checks are posted, so a later call opens a new
        // window.
        if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTING) {
            notifyConnectStatus(BleStatus.BLE_CONNECTING);
            Dt.d(tag + " connect() isConnecting return type=" + device.getType() + ", bond=" + bond + ", otaStatus=" + (OtaDataVm.INSTANCE.getOtaUpgradingLive().getValue() == Boolean.TRUE));
            // OTA 期间每秒重新检查连接，超过30s后停止检查
            if (OtaDataVm.INSTANCE.hasOtaUnFinish(context)) {
                if (otaStartTime < 1) {
                    otaStartTime = System.currentTimeMillis();
                }
                long otaTime = System.currentTimeMillis() - otaStartTime;
                Dt.d(tag + " connect() isConnecting return getOtaUpgradeStatus , otaTime=" + otaTime);

                if (otaTime >= 30000) {
                    otaStartTime = 0;
                } else {
                    connHandler.sendEmptyMessageDelayed(msgCheckConnect, 1000);
                }
            }
            return;
        }
        // The init callback is registered before the branch so that both the already-connected
        // path and a fresh connection report to the same watchInitCallback.
        WatchManager.getInstance().setManagerInitCallback(watchInitCallback);
        // An existing link is reused only if the shared observable exists; connectedSucceed
        // ignores the call if it already ran for this link.
        if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
            if (connectionObservable != null) {
                Dt.d(tag + " 连接设备 connectedSucc,mac = " + device.getAddress() + ", isConnectedDevice return");
                connectedSucceed();
                observeConnectionState();
            } else {
                Dt.d(tag + " 连接设备 connectedSucc,mac = " + device.getAddress() + ", connectionObservable==null");
            }
        } else {
            Dt.d(tag + " 连接设备前,校验 mac = " + device.getAddress() + ", bond=" + bond);
            // A fresh connection is posted rather than called, so removeAllMessages can cancel it
            // and repeated requests collapse in connHandler.
            connHandler.sendEmptyMessage(msgConnectBle);
        }
    }

    /**
     * Each call adds a new main-thread subscription to connection state changes, stored in
     * disposables so it is cleared with the rest. Both success paths in connectDevice and
     * connectBleDevice call it after connectedSucceed.
     */
    public final void observeConnectionState() {
        // 蓝牙状态监听
        Disposable connectionDisposable = rxBleDevice.observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBleConnectStateChanged);
        disposables.add(connectionDisposable);
    }

    /**
     * Opens a link only from DISCONNECTED. When the device is CONNECTING or DISCONNECTING, the
     * attempt is re-posted after 2000 ms; when it is CONNECTED, nothing happens.
     */
    public final void connectBleDevice() {
        Dt.d(tag + " realConnectedDevice() entry -- > status=" + rxBleDevice.getConnectionState());
        if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            BluetoothDevice device = rxBleDevice.getBluetoothDevice();
            Dt.d(tag + " 连接设备执行,connectBLEDevice exec mac = " + device.getAddress() + ", mac = " + device.getAddress());
            connectSucceeded = false;
            // Direct connect (autoConnect false) with a 5 s timeout. For each connection emitted,
            // an MTU of 512 is requested and both notification streams are set up.
            // disconnectSubject ends the stream, and ReplayingShare lets getMtu, subscribeGatt and
            // every write share one connection and see the last one emitted.
            connectionObservable = rxBleDevice.establishConnection(false, new Timeout(5000, TimeUnit.MILLISECONDS))
                    .doOnNext(rxBleConnection -> {
                        rxBleConnection.requestMtu(512).subscribe(
                                integer -> Dt.d(tag + " requestMtu succ: " + integer),
                                throwable -> Dt.d(tag + " requestMtu throwable: " + throwable)
                        );
                        setupNotifications(rxBleConnection);
                    })
                    .takeUntil(disconnectSubject)
                    .compose(ReplayingShare.instance());
            // The ae01 characteristic found here becomes writeCharacteristic, the target of every
            // write in writeDataToBLEDevice.
            connectionObservable.flatMapSingle(RxBleConnection::discoverServices)
                    .flatMapSingle(rxBleDeviceServices -> {
                        return rxBleDeviceServices.getCharacteristic(UUID.fromString(BleConstants.UUID_AE01));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        Dt.d(tag + " establishConnection doOnSubscribe() BLE_CONNECTING");
                        notifyConnectStatus(BleStatus.BLE_CONNECTING);
                        // Adding the disposable lets clearing disposables cancel the
                        // connection chain.
                        disposables.add(disposable);
                    }).doFinally(() -> {
                        // The chain ends on error, timeout or completion; if the device did not
                        // end up CONNECTED, BLE_FAILURE is reported once the chain has finished.
                        if (rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
                            notifyConnectStatus(BleStatus.BLE_FAILURE);
                        }
                        Dt.d(tag + " establishConnection doFinally()");
                    }).subscribe(characteristic -> {
                        // writeCharacteristic is set before connectedSucceed, so disconnectDevice
                        // later sees a non-null value and takes the full teardown path.
                        writeCharacteristic = characteristic;
                        Dt.d(tag + " establishConnection connection has been established!");
                        connectedSucceed();
                        observeConnectionState();
                    }, this::onConnectError, () -> Dt.d(tag + " establishConnection connection complete()")
                    );
        } else {
            if (rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
                connHandler.sendEmptyMessageDelayed(msgConnectBle, 2000);
            }
        }
    }

    /**
     * Drops the listener, so later connection events fall back to UpgradeViewModel in
     * notifyDisconnected and notifications are only logged.
     */
    public void clearEventListener() {
        eventListener = null;
    }

    /**
     * 移除消息
     */
    public void removeAllMessages() {
        // 移除积压的消息
        for (int i = 1; i <= msgCheckBond; i++) {
            connHandler.removeMessages(i);
        }
    }

    /**
     * Reports status 0. The event listener takes precedence over the UpgradeViewModel listener.
     */
    public final void notifyDisconnected() {
        // When neither listener is present, the disconnect is only logged.
        if (eventListener != null) {
            Dt.d(tag + " disconnectDevice bluetoothEventListener.onConnection:" + rxBleDevice.getBluetoothDevice());
            eventListener.onConnection(rxBleDevice.getBluetoothDevice(), 0);
        } else {
            if (UpgradeViewModel.isOtaManagerInit()) {
                Dt.d(tag + " disconnectDevice device=" + rxBleDevice.getBluetoothDevice());
                UpgradeViewModel.getInstance().btEventCallback.onConnection(rxBleDevice.getBluetoothDevice(), 0);
            } else {
                Dt.d(tag + " disconnectDevice end");
            }
        }
    }

    public final void subscribeGatt() {
        // GattOperation is queued on the shared connection to obtain its BluetoothGatt, kept for
        // closeGatt. The log prints the value held before this assignment. Any error posts a
        // disconnect.
        connectionObservable.doOnNext(source -> {
            source.queue(new GattOperation()).subscribe(bluetoothGatt -> {
                // The log runs before the assignment, so it prints the previous Gatt, null on the
                // first link.
                Dt.d(tag + " BluetoothGatt received: mGatt=" + gatt);
                gatt = bluetoothGatt;
            }, t -> {
                Dt.d(tag + " BluetoothGatt queue throwable=" + t);
                connHandler.sendEmptyMessage(msgDisconnect);
            });
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(source -> Dt.d(tag + " BluetoothGatt rxBleConnection success"), t -> {
                    Dt.d(tag + " BluetoothGatt throwable=" + t);
                    connHandler.sendEmptyMessage(msgDisconnect);
                });
    }

    /**
     * The thresholds sit below the MTUs requested in initBluetoothManager. For example, on API 28
     * or later a 244-byte payload uses the long write and a 243-byte one the plain write; below
     * API 28 the split is at 150.
     */
    public final void updateMtuSize() {
        // 长数据写入的阈值
        if (Build.VERSION.SDK_INT < 28) {
            longWriteThreshold = 150;
        } else {
            longWriteThreshold = 244;
        }
    }

    public long lastPairTime = 0;

    /**
     * 配对操作
     */
    public void tryPair() {
        // Throttles pairing to one attempt per 2000 ms. For example, after an accepted call at t,
        // a call at t+1500 is ignored and one at t+2500 proceeds. The time is recorded only when a
        // connected device and the manager both exist, so a skipped attempt does not start the
        // cooldown.
        long distance = System.currentTimeMillis() - lastPairTime;
        Dt.d(tag + " tryPair() distance=" + distance);
        if (distance > 2000) {
            BluetoothDevice device = getBleDevice();
            if (device != null && bluetoothManager != null) {
                lastPairTime = System.currentTimeMillis();
                bluetoothManager.startConnectByBreProfiles(device);
                Dt.d(tag + " createBond execute result=");
            }
        }
    }

    /**
     * 解绑设备
     */
    public final void unbindDevice() {
        // Removes the bond through the JL utility, trying a second time if the first call returns
        // false. The Gatt is closed whatever the result, once the device is non-null.
        if (rxBleDevice != null) {
            BluetoothDevice device = rxBleDevice.getBluetoothDevice();
            Dt.d(tag + " pairBluetooth unbindDevice entry device=" + device);
            if (device != null) {
                int bond = device.getBondState();
                Dt.d(tag + " pairBluetooth unbindDevice entry bond=" + bond);
                boolean unPair = BluetoothUtil.removeBond(context, device);
                Dt.d(tag + " pairBluetooth unbindDevice unPair=" + unPair);
                if (!unPair) {
                    boolean tryUnpair = BluetoothUtil.removeBond(context, device);
                    Dt.d(tag + " pairBluetooth unbindDevice tryUnpair=" + tryUnpair);
                }
                //强制执行关闭操作
                closeGatt();
            }
        } else {
            Dt.d(tag + " unbindDevice() entry, rxBleDevice==null");
        }
    }

    /**
     * connHandler codes. removeAllMessages assumes each code lies between 1 and msgCheckBond.
     */
    public int msgCheckConnect = 1;
    public int msgDisconnect = 2;
    public int msgConnectBle = 5;
    public int msgInitWatch = 6;
    public int msgCheckBond = 7;

    /**
     * Start of the current OTA reconnect-check window in connectDevice, 0 when no window is open.
     */
    public long otaStartTime = 0;

    /**
     * Runs on the main looper. Removing other queued messages with the same code first means a
     * burst of identical requests runs once.
     */
    public Handler connHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Dt.d(tag + " ConnHandler handleMessage=" + msg.what);
            removeMessages(msg.what);
            if (msg.what == msgCheckConnect) {
                // A connect check only reconnects when the watch is not yet fully connected and
                // the user has not stopped connecting; otherwise the message is dropped.
                if (SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED && !SportSyncVm.isStopConnect()) {
                    connectDevice(rxBleDevice);
                }
            } else if (msg.what == msgDisconnect) {
                disconnectDevice();
            } else if (msg.what == msgConnectBle) {
                connectBleDevice();
            } else if (msg.what == msgInitWatch) {
                initWatchLogic();
            } else if (msg.what == msgCheckBond) {
                checkBondLogic();
            }
        }
    };

    /**
     * 初始化手表逻辑
     */
    public final void initWatchLogic() {
        // Watch init is retried only on a CONNECTED device; watchManagerInit then also needs
        // connectSucceeded and the timing window.
        if (rxBleDevice != null && rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
            int bond = getBondState();
            Dt.d(tag + " initWatchLogic() entry. mac = " + rxBleDevice.getBluetoothDevice().getAddress() + ", getBondState=" + bond);
            initWatch(rxBleDevice.getBluetoothDevice());
        } else {
            Dt.d(tag + " initWatchLogic() entry. rxBleDevice==null");
        }
    }

    /**
     * 校验配对
     */
    public final void checkBondLogic() {
        // Needs a connected device, since getBleDevice is null otherwise.
        BluetoothDevice device = getBleDevice();
        Dt.d(tag + " BIND_CHECK checkBondLogic() entry.device=" + device);
        if (device == null) return;
        int bond = getBondState();
        Dt.d(tag + " BIND_CHECK message, bond = " + bond + ", device=" + rxBleDevice.getBluetoothDevice());
        // With BOND_NONE on the main page, the UI is told through bondLive. Off the main page, the
        // check repeats every 2000 ms while OtaDataVm asks for a rebond.
        if (bond == BluetoothDevice.BOND_NONE) {
            boolean isOnMain = OtaDataVm.INSTANCE.isMainActivityShown() && !(OtaDataVm.INSTANCE.getOtaUpgradingLive().getValue() == Boolean.TRUE);
            if (isOnMain) {
                SportSyncVm.getProgressLiveData().postValue(BluetoothDevice.BOND_NONE);
            } else {
                int status = OtaDataVm.INSTANCE.getOtaResFirm();
                Dt.d(tag + " createBond no main page. status=" + status + ", watchSucc=" + OtaDataVm.INSTANCE.isWatchInitSucc());
                if (!OtaDataVm.INSTANCE.isWatchInitSucc()) {
                    connHandler.sendEmptyMessageDelayed(msgCheckBond, 2000);
                }
            }
        } else if (bond == BluetoothDevice.BOND_BONDED) {
            // For a bonded device, BT status 0 starts tryPair, status 1 or 3 rechecks after 2000
            // ms, and any other status, including -1, ends the loop. BOND_BONDING is not handled,
            // so it also ends the loop.
            if (getBtConnectStatus() == 0) {
                tryPair();
            } else if (getBtConnectStatus() == 3 || getBtConnectStatus() == 1) {
                connHandler.sendEmptyMessageDelayed(msgCheckBond, 2000);
            }
        }

    }

    /**
     * The disconnect is posted and runs later on the main thread, so retryConnect is called before
     * that teardown. The retry is only asked for while an OTA upgrade is running and the error
     * text ends with "(GATT_ERROR)".
     */
    public final void onConnectError(Throwable throwable) {
        // 连接错误断开连接
        Dt.d(tag + " connectedError entry. 连接失败 throwable=" + throwable);
        connHandler.sendEmptyMessage(msgDisconnect);
        // 会出现 GATT ERROR 错误
        if ((OtaDataVm.INSTANCE.getOtaUpgradingLive().getValue() == Boolean.TRUE) && throwable.getMessage().endsWith("(GATT_ERROR)")) {
            Dt.d(tag + " connectedError entry. start retryConnect()");
            BluetoothSdkClient.getInstance().retryConnect();
        }
    }

    /**
     * 连接成功
     */
    public final void connectedSucceed() {
        // Runs its body once per link, however many of the three callers (connectDevice, the
        // connect chain, the state observer) report success.
        Dt.d(tag + " connectedSucceed() entry. hasSuccess=" + connectSucceeded);
        if (!connectSucceeded) {
            connectSucceeded = true;
            SportSyncVm.setBleStatus(BleStatus.BLE_CONNECTED);
            Dt.d(tag + " connectedSucceed() entry. 连接成功, thread=" + Thread.currentThread().getName() + ", connectStatus=" + rxBleDevice.getConnectionState().name());
            // Zeroes the stored weatherTime value on every new link.
            PreferenceUtil.getInstance().putLong(context, "weatherTime", 0L);
            // subscribeGatt runs before watch init, so the Gatt handle is being fetched while
            // WatchManager starts.
            subscribeGatt();
            onConnectSuccess(rxBleDevice.getBluetoothDevice());
        } else {
            Dt.d(tag + " connectedSucceed() entry. 重复回调成功");
        }

    }

    public final void onConnectSuccess(BluetoothDevice bluetoothDevice) {
        // Clearing sending lets the next sendCommand restart the send loop on the new link. The
        // bond and OTA values are only logged.
        sending = false;
        int bond = bluetoothDevice.getBondState();
        boolean otaError = OtaDataVm.INSTANCE.hasOtaUnFinish(context);
        Dt.d(tag + " connectedSuccess entry bond=" + bond + ", otaError=" + otaError);
        initWatch(bluetoothDevice);
        if (eventListener != null) {
            eventListener.onConnection(rxBleDevice.getBluetoothDevice(), 2);
        }
    }

    /**
     * 观察状态
     *
     * @param owner
     * @param observer
     */
    public void observeStatus(LifecycleOwner owner, Observer<Integer> observer) {
        // The same LiveData gets BOND_NONE from checkBondLogic while the main page is shown.
        SportSyncVm.getProgressLiveData().observe(owner, observer);
    }

    /**
     * 初始化手表
     *
     * @param bluetoothDevice
     */
    public final void initWatch(BluetoothDevice bluetoothDevice) {
        // Always uses watchInitCallback, so every init result goes through the same success and
        // retry logic.
        watchManagerInit(bluetoothDevice, watchInitCallback);
    }


    /**
     * 连接回调
     *
     * @param mac 操作mac
     */
    @Override
    public void connect(String mac, StatusCallback bluetoothStateListener) {
        // Entry point by MAC address. When connecting has been stopped, a connected device is
        // disconnected instead.
        Dt.d(tag + " connect 回调连接 mac = " + mac + ", bleStatus=" + SportSyncVm.getBleStatus() + ", stopConnect=" + SportSyncVm.isStopConnect());
        if (!SportSyncVm.isStopConnect()) {
            if (connectSucceeded) {
                Dt.d(tag + " connect() 已经连接或初始化成功,return");
                return;
            }
            // An attempt counts as in progress when the device is CONNECTING or CONNECTED and
            // SportSyncVm is not BLE_NO_CONNECT; such a call is dropped. Otherwise the callback is
            // replaced and the device is looked up again by MAC.
            if (rxBleDevice != null && rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.DISCONNECTED &&
                    rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.DISCONNECTING &&
                    SportSyncVm.getBleStatus() != BleStatus.BLE_NO_CONNECT) {
                Dt.d(tag + " 正在连接设备mac,丢弃该次尝试连接");
            } else {
                this.bluetoothState = bluetoothStateListener;
                rxBleDevice = ble.BluetoothUtil.rxBleClient.getBleDevice(mac);
                connectDevice(rxBleDevice);
            }
        } else if (getBleDevice() != null) {
            Dt.d(tag + " 连接设备,超时断开");
            disconnectDevice();
        }
    }


    /**
     * 断开连接
     */
    @Override
    public void disconnectDevice() {
        Dt.d(tag + " disconnectDevice() entry");
        connectSucceeded = false;
        // The failure status is reported before the flags are reset, and notifyConnectStatus only
        // notifies when the status actually changes.
        notifyConnectStatus(BleStatus.BLE_FAILURE);
        authOk = false;
        retryCount = 0;
        pairRetryCount = 0;
        bondRetryCount = 0;
        sending = false;
        // writeCharacteristic is set only after service discovery succeeded, so a non-null value
        // selects the full teardown path. Without it, a recheck is posted in 2000 ms, but only
        // when OtaDataVm reports an OTA error and is not already reconnecting.
        if (writeCharacteristic != null) {
            Dt.d(tag + " disconnectDevice() remove event、disconnect ble、WatchManager destroy so on");
            WatchManager.getInstance().destroy();
            removeAllMessages();
            disconnectRxBle();
            notifyDisconnected();
        } else {
            removeAllMessages();
            disconnectRxBle();
            Dt.d(tag + " disconnectDevice entry() is null");
            if (OtaDataVm.INSTANCE.hasOtaUnFinish(context)) {
                if (!(UpgradeViewModel.isOtaManagerInit() && UpgradeViewModel.getInstance().getManager().reconnecting)) {
                    connHandler.sendEmptyMessageDelayed(msgCheckConnect, 2000);
                }
            }
        }
    }

    public void disconnectOta() {
        // Releases FunctionManager and clears the OTA flag right away; the link teardown itself is
        // posted.
        Dt.d("data****", tag + " disconnectOta 断开连接,thread=" + Thread.currentThread().getName());
        FunctionManager.release();
        OtaDataVm.INSTANCE.setOtaUpgrading(false);
        connHandler.sendEmptyMessage(msgDisconnect);
    }

    @Override
    public void onBluetoothUnavailable() {
        // Only reports BLE_NO_CONNECT; the link and timers are left as they are.
        notifyConnectStatus(BleStatus.BLE_NO_CONNECT);
    }

    @Override
    public void switchBtMark(int mark) {
        Dt.d(tag + " switchBtMark() ,flag=" + mark);
        // postValue lets this run off the main thread.
        DataTransfer.Companion.getBtMarkLiveData().postValue(mark);
    }

    @Override
    public void writeForSendDialFile(int mode, byte typeOfDial, int address, int length, byte[] content) {

    }

    @Override
    public void sendDialInfo(int messageId, int mobileOS, int typeOfDevice, int totalNumber, byte[] data) {

    }

    @Override
    public void syncSportStatus(int... data) {
        // Accepts only two or three values, and the count is sent as the mark. For example, three
        // values give mark 3 and a length argument of 11. Any other count, or null, sends nothing.
        if ((data != null) && (data.length == 2 || data.length == 3)) {
            int mark = data.length;
            sendCommand(CommandBytes.build(context, SportSyncCommand.SYNC_SPORT_STATUS_FROM_APP.getValue(), mark + 8, mark, true, data));
        }
    }

    @Override
    public void saveFirmwareVersion(String version) {
        // A verified device gets the version right away, marked ON_OTA first when an OTA is
        // unfinished and DataClient reports being on OTA. Otherwise the version is posted 2000 ms
        // later through a Handler on the calling thread's looper, so the caller needs a looper.
        if (WatchManager.getInstance().isAuthDevice(rxBleDevice.getBluetoothDevice())) {
            Dt.d(tag + " saveFirmwareVersion isAuthDevice");
            if (OtaDataVm.INSTANCE.hasOtaUnFinish(context)) {
                if (DataClient.getInstance().isOnOta()) {
                    DataTransfer.getInstance().setOtaStatus(OtaStatus.ON_OTA);
                }
            }
            DataTransfer.Companion.getVersionLiveData().postValue(version);
        } else {
            Dt.d(tag + " saveFirmwareVersion postDelayed");
            new Handler().postDelayed(() -> DataTransfer.Companion.getVersionLiveData().postValue(version), 2000);
        }
    }

    /**
     * Non-null only while the device is CONNECTED, so getBondState, tryPair and checkBondLogic all
     * treat a link that is not connected as having no device.
     */
    public BluetoothDevice getBleDevice() {
        Dt.d(tag + " getBleDevice() entry");
        BluetoothDevice device = null;
        if (this.rxBleDevice != null && this.rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
            device = this.rxBleDevice.getBluetoothDevice();
        }
        Dt.d(tag + " getBleDevice() end,device=" + device);
        return device;
    }

    public int getBtConnectStatus() {
        return btConnectStatus;
    }

    /**
     * -1 means no connected device; any other value is the platform bond state.
     */
    public final int getBondState() {
        BluetoothDevice device = getBleDevice();
        if (device != null) {
            return device.getBondState();
        }
        return -1;
    }

    @Override
    public void pairBluetooth(BluetoothDevice bluetoothDevice) {
        // Only logs the device; no pairing is started here.
        Dt.d(tag + " pairBluetooth isJLWatch getRemoteDevice = " + bluetoothDevice.getAddress() + ", bondStatus=" + bluetoothDevice.getBondState());
    }

    /**
     * 校验手表管理初始化
     */
    public WatchInitCallback watchInitCallback = (success) -> {
        Dt.d(tag + " watchManagerInit success entry");
        boolean otaError = OtaDataVm.INSTANCE.hasOtaUnFinish(context);
        Dt.d(tag + " init status = " + success + ", ota_grade_fail=" + otaError + ", otaResFirm = " + OtaDataVm.INSTANCE.getOtaResFirm() + ", thread=" + Thread.currentThread().getName());
        OtaDataVm.INSTANCE.setWatchInitStatus(success);
        if (success) {
            // 连接三部曲 3、校验成功
            if (!otaError) {
                int bond = getBondState();
                Dt.d(tag + " watchManagerInit status success = true, bond=" + bond);
                getDeviceInfo();
            } else {
                String path = FileUtil.getInstance().getFilePath(OtaDataVm.getOtaFileName());
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    Dt.d(tag + " connectedSucc notifyConnectStatus BLE_CONNECTED");
                    notifyConnectStatus(BleStatus.BLE_WATCH_CONNECTED);
                }
            }
        } else {
            // On failure, the watch session, functions, OTA flag and counters are reset and init
            // is posted again; watchManagerInit then applies its own 4000 ms gate.
            Dt.d(tag + " watchManagerInit success = false , authRelease 再次认证watch");
            WatchManager.getInstance().destroy();
            FunctionManager.release();
            OtaDataVm.INSTANCE.setOtaUpgrading(false);
            authOk = false;
            retryCount = 0;
            pairRetryCount = 0;
            bondRetryCount = 0;
            connHandler.sendEmptyMessage(msgInitWatch);
        }
    };

    /**
     * 初始化手表管理
     */
    public void watchManagerInit(BluetoothDevice bluetoothDevice, WatchInitCallback callback) {
        // Needs a CONNECTED device and a completed connectedSucceed; otherwise only a log line.
        if (rxBleDevice != null && rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED && connectSucceeded) {
            long initTime = OtaDataVm.INSTANCE.getWatchTime();
            long disTime = System.currentTimeMillis() - initTime;
            // Init is skipped until 4000 ms have passed since OtaDataVm's init time, then retried
            // 3000 ms later. Example: init at t and a call at t+2500 gives disTime 2500, so it
            // retries at t+5500, where disTime is 5500 and init proceeds.
            if (disTime >= 4000) {
                Dt.d(tag + " watchManagerInit 超过5秒,重置标记, disTime=" + disTime);
                boolean watchInitSucc = OtaDataVm.INSTANCE.isWatchInitSucc();
                boolean isOta = OtaDataVm.INSTANCE.hasOtaUnFinish(context);
                Dt.d(tag + " watchManagerInit 检测watch初始化状态 watchInitSucc=" + watchInitSucc + ", isOta=" + isOta + ", bondState=" + bluetoothDevice.getBondState() + ", thread=" + Thread.currentThread().getName() + ", device= " + bluetoothDevice);
                // 连接三部曲 2、校验手表信息
                if (!watchInitSucc) {
                    // 设备初始化
                    Dt.d(tag + " WatchManager init bond=" + bluetoothDevice.getBondState());
                    WatchManager.getInstance().init(bluetoothDevice, callback);
                } else if (watchInitSucc) {
                    getDeviceInfo();
                }
            } else {
                Dt.d(tag + " watchManagerInit 小于5秒,ignore");
                connHandler.sendEmptyMessageDelayed(msgInitWatch, 3000);
            }
        } else {
            Dt.d(tag + " watchManagerInit called after connected successfully");
        }
    }


    /**
     * 通知连接状态
     *
     * @param status 连接状态
     */
    @Override
    public void notifyConnectStatus(BleStatus status) {
        Dt.d(tag + " notifyConnectStatus entry:" + status + ", getBleStatus()=" + SportSyncVm.getBleStatus());
        if (SportSyncVm.getBleStatus() != status) {
            SportSyncVm.setBleStatus(status);
            notifyBluetoothState(bluetoothState);
        }
    }

    /**
     * Sends SportSyncVm's current status rather than a parameter, so the callback always sees the
     * stored value.
     */
    public final void notifyBluetoothState(StatusCallback callback) {
        if (callback != null) {
            callback.onStatus(SportSyncVm.getBleStatus());
        }
    }


    /**
     * Outcome of the most recent writeDataToBLEDevice, shared by its two write paths.
     */
    public boolean writeSucceeded = false;

    public void addBluetoothEventListener(OtaCallbackAdapter listener) {
        Dt.d(tag + " addBluetoothEventListener ");
        eventListener = listener;
    }


    /**
     * synchronized, so writes run one at a time and writeSucceeded belongs to the current call. It
     * blocks the caller. It returns false for null data or before both the connection and
     * writeCharacteristic exist.
     */
    public synchronized boolean writeDataToBLEDevice(byte[] datas, BluetoothDevice bluetoothDevice) {
        Dt.d(tag + " writeDataToBLEDevice datas entry");
        // Each write starts unsent, so a failure or a missing link is never reported as an earlier success.
        writeSucceeded = false;
        if (datas != null) {
            Dt.d(tag + " sendCommandToSdk() datas != null");
            if (connectionObservable != null && writeCharacteristic != null) {
                //长度达到阈值时使用长命令写入，否则使用默认写入接口
                if (datas.length >= longWriteThreshold) {
                    Dt.d(tag + " writeDataToBLEDevice datas != null createNewLongWriteBuilder");
                    // The long write blocks the caller until it ends, so the result is this write's
                    // (false if the link ends first).
                    connectionObservable
                            .flatMap(rxBleConnection -> rxBleConnection
                                    .createNewLongWriteBuilder()
                                    .setCharacteristic(writeCharacteristic)
                                    .setBytes(datas)
                                    .build()
                            )
                            .take(1)
                            .blockingSubscribe(
                                    byteArray -> {
                                        writeSucceeded = true;
                                        Dt.d(tag + " writeDataToBLEDevice byteArray:" + HexUtil.toHexString(byteArray).length());
                                    }, throwable -> {
                                        writeSucceeded = false;
                                        connHandler.sendEmptyMessage(msgDisconnect);
                                        Dt.d(tag + " writeDataToBLEDevice byteArray:throwable=" + throwable);
                                    }
                            );
                } else {
                    Dt.d(tag + " writeDataToBLEDevice datas != null writeCharacteristic()");
                    if (writeCharacteristic != null) {
                        try {
                            // Waits up to 5000 ms for a connection, then up to 3000 ms for the
                            // write. A failure at either step posts a disconnect and lands in the
                            // catch below, leaving the result false.
                            byte[] byteArray = connectionObservable
                                    .firstOrError()
                                    .timeout(5000, TimeUnit.MILLISECONDS)
                                    .observeOn(Schedulers.io())
                                    .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(writeCharacteristic, datas).timeout(3000, TimeUnit.MILLISECONDS))
                                    .doOnError(throwable -> {
                                        Dt.d(tag + " writeCharacteristic datas != null throwable:" + throwable);
                                        connHandler.sendEmptyMessage(msgDisconnect);
                                    })
                                    .blockingGet();
                            if (byteArray != null && byteArray.length >= 0) {
                                writeSucceeded = true;
                                Dt.d(tag + " writeCharacteristic datas != null send:" + byteArray.length);
                            }
                        } catch (Exception e) {
                            Dt.d(tag + " writeCharacteristic e:" + e.getMessage());
                        }
                    }
                }
            }
        }
        Dt.d(tag + " writeDataToBLEDevice end");
        return writeSucceeded;
    }


    /**
     * 发送命令
     *
     * @param command 命令
     */
    @Override
    public void sendCommand(byte[] command) {
        // A null command is ignored. If sendQueue is null the command is lost, but the send loop
        // may still be started.
        Dt.d(tag + " sendCommand entry");
        if (command != null) {
            Dt.d(tag + " sendCommand datas!=null");
            if (sendQueue != null) {
                sendQueue.add(command);
                Dt.d(tag + " sendCommand add()");
            }
            // Commands are always queued, and MSG_SEND_DATA starts the loop only when it is not
            // already sending. sending is cleared on connect, disconnect and destroy.
            if (!sending) {
                sending = true;
                sendHandlerMessage(MSG_SEND_DATA);
                Dt.d(tag + " sendCommand sendMessage()");
            }
        }
    }

    @Override
    public void sendLabelInfo(String callTitle, String text, int icon) {
        // The prompt frame is built from title, text and icon, and then takes the normal queued
        // path.
        byte[] datas = CommandBytes.buildPrompt(callTitle, text, icon);
        sendCommand(datas);
    }

    /**
     * 监听蓝牙连接状态
     *
     * @param rxBleConnectionState
     */
    public final void onBleConnectStateChanged(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
        // Maps link states to BleStatus. DISCONNECTING is ignored, CONNECTED goes through the
        // once-per-link guard, and DISCONNECTED posts the full disconnect.
        Dt.d(tag + " iBleConnectState status = " + rxBleConnectionState.name() + ", sportSyncVm status = " + SportSyncVm.getBleStatus() + ", device = " + rxBleDevice.getBluetoothDevice().getAddress() + ", bond=" + getBondState());
        if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTING) {
            Dt.d("data****", tag + " onConnectionStateChange 连接中");
            notifyConnectStatus(BleStatus.BLE_CONNECTING);
        } else if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
            Dt.d(tag + " getDeviceInfo iBleConnectState 连接成功");
            connectedSucceed();
        } else if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            Dt.d(tag + " 连接断开入口 ");
            connHandler.sendEmptyMessage(msgDisconnect);
        }

    }

    public final void getDeviceInfo() {
        Dt.d(tag + " getDeviceInfo entry. bleStatus=" + SportSyncVm.getBleStatus());
        // Nothing is synced while an OTA is unfinished.
        if (!OtaDataVm.INSTANCE.hasOtaUnFinish(context)) {
            // MSG_SYNC_SPORT and the bond check run only before the watch is first reported
            // connected. BLE_WATCH_CONNECTED is reported below in every case, even during OTA.
            if (SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
                Dt.d(tag + " getDeviceInfo iBleConnectState 连接成功 开启设备信息同步");
                // 开启设备信息同步
                handler.sendEmptyMessage(MSG_SYNC_SPORT);
                createBond();
            }
        } else {
            Dt.d(tag + " getDeviceInfo ota status");
        }
        notifyConnectStatus(BleStatus.BLE_WATCH_CONNECTED);
    }


    /**
     * 创建配对
     */
    public final void createBond() {
        // Posts the bond check; the bond itself is left to checkBondLogic and tryPair.
        Dt.d(tag + " createBond() entry, BIND_CHECK");
        if (connHandler != null) {
            connHandler.sendEmptyMessage(msgCheckBond);
        }

    }

    /**
     * Closes the Gatt captured by subscribeGatt, if one was captured.
     */
    public final void closeGatt() {
        Dt.d(tag + " pairBluetooth unbindDevice getConnectedBluetoothGatt()");
        BluetoothGatt gatt = getConnectedBluetoothGatt();
        if (gatt != null) {
            gatt.close();
        }
    }

    public BluetoothGatt getConnectedBluetoothGatt() {
        return gatt;
    }

    /**
     * 连接状态
     *
     * @return 蓝牙连接状态
     */
    @Override
    public RxBleConnection.RxBleConnectionState getConnectState() {
        // Reports DISCONNECTED until connectedSucceed has run, even when the radio link is already
        // up.
        if (rxBleDevice != null && connectSucceeded) {
            return rxBleDevice.getConnectionState();
        }
        return RxBleConnection.RxBleConnectionState.DISCONNECTED;
    }

    @Override
    public void onDestroy() {
        this.bluetoothState = null;
        Dt.d("data****", tag + " onDestroy()...");
        if (rxBleDevice != null) {
            Dt.d("data****", tag + " onDestroy 断开连接");
            UserModel userInfo = LoadDataUtil.newInstance().getUserInfo(PreferenceUtil.getInstance().getUserId(context));
            Dt.d("data****", tag + " onDestroy 断开连接,userModel=" + userInfo + ", device=" + (userInfo == null ? "" : userInfo.deviceCode));
            // A stored user with a device code keeps the bond and is only disconnected. Without
            // one, lastUnpairTime is zeroed so the 5000 ms throttle in disconnectBtAndUnpair
            // passes, and the bond, the SDK pairing and the WatchManager session are all removed.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.deviceCode)) {
                connHandler.sendEmptyMessage(msgDisconnect);
            } else {
                Dt.d("data****", tag + " onDestroy() disconnectBtDevice()");
                lastUnpairTime = 0L;
                disconnectBtAndUnpair("onDestroy()");
                BluetoothSdkClient.getInstance().unpairDevice();
                WatchManager.getInstance().destroy();
            }
            FunctionManager.release();
            OtaDataVm.INSTANCE.setOtaUpgrading(false);
            // The OTA manager is released only if it was created, so no new one is built here.
            if (UpgradeViewModel.isOtaManagerInit()) {
                UpgradeViewModel.getInstance(context, false).otaRelease();
            }
        }
        sending = false;
    }

    /**
     * 断开蓝牙并解除配对
     */
    public final void disconnectBtAndUnpair(String mark) {
        // Ignores calls within 5000 ms of the last accepted one. For example, an accepted call at
        // t blocks a call at t+3000 and lets one at t+6000 through. rxBleDevice must be set, since
        // its device is read for the log.
        long distance = System.currentTimeMillis() - lastUnpairTime;
        Dt.d(tag + " disconnectBtAndUnpair() entry.distance=" + distance);
        if (distance < 5000) {
            Dt.d(tag + " disconnectBtAndUnpair 丢弃, distance=" + distance);
            return;
        }
        lastUnpairTime = System.currentTimeMillis();
        int bond = getBondState();
        int type = rxBleDevice.getBluetoothDevice().getType();
        Dt.d(tag + " disconnectBtAndUnpair " + mark + ", mac = " + rxBleDevice.getBluetoothDevice().getAddress() + ", bond=" + bond + ", type=" + type);
        // The bond is removed and the Gatt closed before the disconnect is posted.
        unbindDevice();
        connHandler.sendEmptyMessage(msgDisconnect);
    }


    public final void setupNotifications(RxBleConnection connection) {
        // Runs for each connection emitted. Frames from UUID_AE02 go to WatchManager first, then
        // to the event listener; empty frames and errors are only logged.
        Disposable jlCharNotifyDisposable = connection.setupNotification(UUID.fromString(BleConstants.UUID_AE02))  //监听数据接收
                .doOnNext(notification -> {
                    Dt.d(tag + " setupNotification jlCharNotify doOnNext=" + notification);
                })
                .flatMap(notificationObservable -> notificationObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        datas -> {
                            if (datas != null && datas.length > 0) {
                                Dt.d(tag + " setupNotification jlCharNotify 收到sdk通知信息:" + HexUtil.toHexString(datas));
                                WatchManager.getInstance().onReceiveData(datas);
                                if (eventListener != null) {
                                    eventListener.onReceiveDeviceData(rxBleDevice.getBluetoothDevice(), datas);
                                } else {
                                    Dt.d("data****", "BluetoothEventCallback onBleDataNotification bluetoothEventListener == null ");
                                }
                            }
                        },
                        throwable -> {
                            Dt.d(tag + " setupNotification jlCharNotify throwable=" + throwable);
                        }
                );
        disposables.add(jlCharNotifyDisposable);

        // Frames from UUID_2AE1 feed the sport-data parser or, when they are 8-byte markers, the
        // base handler.
        Disposable dataNotifyDisposable = connection.setupNotification(UUID.fromString(BleConstants.UUID_2AE1))  //监听数据接收
                .doOnNext(notification -> {
                    Dt.d(tag + " setupNotification bleNotify doOnNext=" + notification);
                })
                .flatMap(notificationObservable -> notificationObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        datas -> {
                            if (datas != null && datas.length > 0) {
                                Dt.d(tag + " setupNotification bleNotify 收到蓝牙通知信息:" + HexUtil.toHexString(datas));
                                // Frames of exactly 8 bytes never reach DataParser.
                                // The receive buffer is reset for every one of them, but only those whose
                                // bytes 4 to 7 are all 0xF0 post MSG_READ_DEVICE to handler. Other
                                // 8-byte frames are dropped after the reset.
                                if (datas.length == 8) {
                                    //8字节的要判断是否为标志位
                                    recvLength = 0;
                                    phase = 0;
                                    if (datas[4] == (byte) 0xF0 &&
                                        datas[5] == (byte) 0xF0 &&
                                        datas[6] == (byte) 0xF0 &&
                                        datas[7] == (byte) 0xF0) {
                                        // When byte 1 is 25 or 1, a pending MSG_SYNC_STEP_TIMEOUT is cancelled
                                        // before MSG_READ_DEVICE is posted, so the cancelled step cannot fire
                                        // after the marker.
                                        if (datas[1] == 25 || datas[1] == 1) {
                                            Dt.d(tag + " setupNotification bleNotify removeMessages() SYNC_STEP_DATA");
                                            if (handler != null) {
                                                handler.removeMessages(MSG_SYNC_STEP_TIMEOUT);
                                            }
                                        }
                                        // MSG_READ_DEVICE is sent only when the handler exists;
                                        // otherwise the marker is dropped after the buffer reset.
                                        Message message = new Message();
                                        message.what = MSG_READ_DEVICE;
                                        if (handler != null) {
                                            handler.sendMessage(message);
                                        }
                                    }
                                } else {
                                    // Any non-empty frame whose length is not 8 goes to
                                    // DataParser unchanged.
                                    DataParser.getInstance().parse(datas);
                                }
                            } else {
                                Dt.d(tag + " setupNotification bleNotify 收到蓝牙通知信息: datas==null");
                            }

                        },
                        throwable -> {
                            Dt.d(tag + " setupNotification bleNotify throwable=" + throwable);
                        }
                );
        // Both notification disposables are kept, so clearing disposables stops reception for this
        // connection.
        disposables.add(dataNotifyDisposable);
    }
}
