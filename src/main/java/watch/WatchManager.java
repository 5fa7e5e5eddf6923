/*
 * Bridges a BLE-connected watch to the JieLi RCSP watch SDK by extending WatchOpImpl and feeding
 * it outgoing writes and incoming notifications. init picks a device and, on a pool thread, runs
 * initWatch, which throttles repeated starts and then either authenticates the device through
 * RcspAuth or registers it straight away if already authenticated. Auth results, SDK init
 * callbacks and a main-thread timeout message all meet in notifyInitResult, which reports to the
 * stored WatchInitCallback. SDK callbacks can also divert the flow into an OTA upgrade through
 * OtaDataVm. Auth state, the last init time and the RcspAuth object are static and shared through
 * the singleton.
 */
package watch;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.jl_rcsp.impl.RcspAuth;
import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchCallback;
import com.jieli.jl_rcsp.model.device.BatteryInfo;
import com.jieli.jl_rcsp.model.device.DeviceInfo;
import com.polidea.rxandroidble2.RxBleConnection;
import com.norsavo.blewatch.base.Service.BleServiceHelper;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.ThreadPoolUtil;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.OtaStatus;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import transfer.DataTransfer;
import ota.OtaDataVm;
import ble.BluetoothUtil;
import util.HexUtil;
import util.FileUtil;
import common.PreferenceUtil;

public class WatchManager extends WatchOpImpl {
    public final int deviceType=1;
    public static WatchManager instance;

    /**
     * Lazily builds the shared instance with type 1, using a double-checked lock so only one
     * thread constructs it.
     */
    public static WatchManager getInstance() {
        if (instance == null) {
            synchronized (WatchManager.class) {
                if (instance == null) {
                    instance = new WatchManager(1);
                }
            }
        }
        return instance;
    }

    public static RcspAuth rcspAuth;//认证类
    /**
     * Auth result per device address, shared by all instances; an address with no entry counts as
     * not authenticated.
     */
    public static final Map<String, Boolean> authStatusMap = new HashMap<>();
    /**
     * Last connection state reported to the SDK per address; registerWatch stores 1 and disconnect
     * only reports a drop when the stored value is non-zero.
     */
    public final Map<String,Integer> bleStatusMap = new HashMap<>();
    /**
     * Four seconds, used both as the minimum gap between accepted initWatch runs and as the delay
     * of the auth timeout check.
     */
    public static final long INIT_INTERVAL_MS = 1000 * 4;
    /**
     * Time of the last accepted initWatch; the SDK and auth-failure callbacks reset it to 0 so the
     * next init is never throttled.
     */
    public static long lastInitTime = 0;
    public static final String OTA_GRADE_FAIL_KEY = "ota_grade_fail";
    public Context context;
    public BluetoothDevice connectedDevice;//当前手表设备
    public WatchInitCallback managerInitCallback;//监听初始化回调
    /**
     * Consecutive init failures counted by notifyInitResult, reset to 0 on success.
     */
    public int retryTime = 0;
    public final OnWatchCallback watchCallback;

    public WatchManager(int type) {
        super(type);
        watchCallback = new OnWatchCallback() {

            @Override
            public void onMandatoryUpgrade(BluetoothDevice device) {
                if (null != device) {
                    String address = device.getAddress();
                    Dt.d("data****", "WatchManager onMandatoryUpgrade onWatchSystemInit ota未完成,device=" + address + ", auth=" + isAuthDevice(connectedDevice));
                } else {
                    Dt.d("data****", "WatchManager onMandatoryUpgrade onWatchSystemInit ota未完成");
                }
                // Clearing the throttle lets a later init run at once after the upgrade path
                // starts.
                lastInitTime = 0;
                //如果是ota强升
                startMandatoryUpgrade();
            }

            @Override
            public void onResourceUpdateUnfinished(BluetoothDevice device) {
                lastInitTime = 0;
                handleResourceUnfinished(device);
            }

            @Override
            public void onWatchSystemInit(int status) {
                lastInitTime = 0;
                DeviceInfo deviceInfo = WatchManager.getInstance().getDeviceInfo();
                // Without device info the callback returns without calling notifyInitResult, so
                // the caller gets no init result from this path.
                if (deviceInfo == null)return;
                // An expand mode of 1 marks an OTA resource transfer that did not finish, which
                // takes priority over the mandatory-upgrade flag and normal init.
                boolean updateUnfinish=deviceInfo.getExpandMode() == 1;
                Dt.d("data****", "WatchManager onWatchSystemInit 初始化status = " + status+ ",updateUnfinish="+updateUnfinish);
                //资源没发完，需要继续升级
                if(updateUnfinish){
                    handleResourceUnfinished(getConnectedDevice());
                }else {
                    boolean isMandatory=deviceInfo.isMandatoryUpgrade();
                    Dt.d("data****", "WatchManager onWatchSystemInit 初始化status = " + status+ ",isMandatory="+isMandatory);
                    if(isMandatory){
                        //强升
                        startMandatoryUpgrade();
                    }else {
                        Dt.d("data****", "WatchManager onWatchSystemInit 初始化status managerInitCallback= " + managerInitCallback);
                        //初始化
                        if (status == 0) {
                            OtaDataVm.INSTANCE.setWatchInitStatus(true);
                            OtaDataVm.INSTANCE.setOtaUpgradeStatus(context, false);
                            notifyInitResult(true);
                        } else {
                            notifyInitResult(false);
                        }
                    }
                }


            }

            @Override
            public void onDevicePower(BluetoothDevice device, BatteryInfo power) {
                if (null != power) {
                    Dt.d("WatchManager onDevicePower batteryInfo="+power.getBattery());
                    OtaDataVm.INSTANCE.setBatteryLevel(power.getBattery());
                }
            }

            @Override
            public void onRcspInit(BluetoothDevice device, boolean b) {
                Dt.d("data****", "WatchManager onWatchSystemInit setOtaStatus(), isInit= " + b);
                // Any RCSP init, successful or not, resets the OTA status to -1.
                OtaDataVm.INSTANCE.setOtaStatus(-1);
            }

            @Override
            public void onWatchSystemException(BluetoothDevice device, int error) {
                Dt.d("data****", "WatchManager onWatchSystemInit onWatchSystemException(), i= " + error);

            }
        };
        Dt.d("data*****","WatchManager 初始化库");
        registerOnWatchCallback(watchCallback);

    }

    /**
     * 需要ota的
     */
    public void gotoUpgrade() {

        // Nothing happens unless the current device has passed auth, so an unauthenticated device
        // never opens the OTA page here.
        boolean isAuth=isAuthDevice(connectedDevice);
        Dt.d("WatchManager gotoUpgrade isAuth="+isAuth+", otaPage="+ OtaDataVm.INSTANCE.getPageNameLive().getValue());
        if (isAuthDevice(connectedDevice)) {
            Dt.d("WatchManager gotoUpgrade setOtaStatus OPEN_OTA_PAGE");
            // Reports init success first so the caller treats the watch as ready before the OTA
            // page opens.
            notifyInitResult(true);
            DataTransfer.getInstance().setOtaStatus(OtaStatus.OPEN_OTA_PAGE);

            // The flag is written false and then true, so it always passes through false before
            // ending true, even if it was already true.
            OtaDataVm.INSTANCE.setOtaUpgrading(false);
            OtaDataVm.INSTANCE.setOtaUpgrading(true);
        }


    }
    /**
     * 对当前已连接的BLE设备重新初始化手表
     */
    public void initWatchForDial(){
        // Re-init runs only when the BLE client reports CONNECTED and WatchConnector still holds a
        // device; otherwise the call does nothing.
        RxBleConnection.RxBleConnectionState state = BleServiceHelper.INSTANCE.getConnectionState();
        Dt.d("WatchManager initWatchForDial managerInitCallback="+(managerInitCallback==null)+",bleStatus="+state);
        BluetoothDevice bluetoothDevice = WatchConnector.getInstance().getBleDevice();
        if(bluetoothDevice!=null&&state== RxBleConnection.RxBleConnectionState.CONNECTED) {
            init(bluetoothDevice, managerInitCallback);
        }

    }

    /**
     * 不再使用手表时释放资源
     */
    public void destroy() {

        Dt.d("data****", "WatchManager destroy() entry...");
        // disconnect reads connectedDevice, so it must run before the field is cleared at the end.
        disconnect();
        OtaDataVm.INSTANCE.setWatchInitStatus(false);

        unregisterOnWatchCallback(watchCallback);

        // Clears every stored auth result, so any device must authenticate again on the next init.
        authRelease();
        connectedDevice = null;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {

        if (device != null) {
            // Outgoing bytes, including RcspAuth packets from initWatch, are logged in hex and
            // written by WatchConnector, whose result is returned as the send result.
            Dt.d("data****", "WatchManager WATCH发送数据给sdk = " + HexUtil.toHexString(data) + " ; data = " + data.length + ", device="+device.getAddress());
        } else {
            Dt.d("data****", "WatchManager WATCH发送数据给sdk = " + HexUtil.toHexString(data) + " ; data = " + data.length);
        }
        return WatchConnector.getInstance().writeDataToBLEDevice(data,device);
    }
    /**
     * 断开连接
     */
    public void disconnect(){
        // Tells the SDK the device dropped (state 0) only when an address is known and a non-zero
        // state was recorded for it, so repeated calls do not report it again once the state is 0.
        if(connectedDevice!=null&& !TextUtils.isEmpty(connectedDevice.getAddress())) {
            if (bleStatusMap.containsKey(connectedDevice.getAddress())) {
                int status=bleStatusMap.get(connectedDevice.getAddress());
                Dt.d("WatchManager disconnect() status="+status+",device="+connectedDevice.getAddress());
                if(status != 0)
                  notifyBtDeviceConnection(connectedDevice,0);
            }
        }
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any other queued copies of the same message so one check runs per burst.
            removeMessages(msg.what);
            // Message 1 is the auth timeout check, queued when startAuth fails and removed when
            // auth succeeds, fails, or an upgrade path starts; if the watch is still not
            // initialised it clears the watch time, marks the device unauthenticated and reports
            // one failure.
            if(msg.what==1){//认证超时检查
                OtaDataVm dataProvider = OtaDataVm.INSTANCE;
                boolean isSucc = dataProvider.isWatchInitSucc();
                Dt.d("WatchManager handleMessage isSucc="+isSucc);
                if(!isSucc){
                    dataProvider.setWatchTime(0L);
                    setAuthStatus(connectedDevice,false);
                    notifyInitResult(false);
                }
            }
        }
    };


    public final String getMac(){

        String mac="";
        // Both branches read the same stored MAC; in firmware (OTA) mode a non-empty value is
        // reformatted with formatMacAddress and an empty one leaves the result "", while otherwise
        // the stored value is returned as read.
        if(OtaDataVm.INSTANCE.isFirmwareStatus()){
            String otaMacStr= PreferenceUtil.getInstance().getString(context, SportSyncVm.getPrefMacKey());
            if(!TextUtils.isEmpty(otaMacStr)){
                String macStr = OtaDataVm.INSTANCE.formatMacAddress(otaMacStr);
                Dt.d("WatchManager getMac() otaMac="+otaMacStr+", mac="+macStr);
                mac=macStr;
            }
        }else{
            String macTmp = PreferenceUtil.getInstance().getString(context, SportSyncVm.getPrefMacKey());
            Dt.d("WatchManager getMac() mac="+macTmp);
            mac=macTmp;
        }
        return mac;
    }

    /**
     * 手表ota强制升级
     */
    public final void startMandatoryUpgrade(){
        // Cancels the pending auth timeout so it cannot report a failure while the upgrade runs.
        handler.removeMessages(1);
        OtaDataVm dataProvider = OtaDataVm.INSTANCE;
        dataProvider.setOtaUpgradeStatus(context,true);
        Dt.d("data****", "WatchManager mOnWatchCallback onWatchSystemInit ota未完成, gotoUpgrade otaPage=" + (dataProvider.getPageNameLive().getValue()));
        // Marks the upgrade as firmware before gotoUpgrade, which still only acts for an
        // authenticated device.
        dataProvider.setOtaStatus(OtaDataVm.FIRM_FIRMWARE);
        gotoUpgrade();
    }

    public void setContext(Context context) {
        this.context = context;

    }

    public void setManagerInitCallback(WatchInitCallback callback) {
        this.managerInitCallback = callback;
    }

    /**
     *初始化手表
     */
    public void init(BluetoothDevice device, WatchInitCallback callback) {
        Dt.d("WatchManager init() entry. callback=" + callback+",device="+device);
        // Device fallback order: the argument, then the device held by WatchConnector, then a
        // device built from the stored MAC. If all three fail, connectedDevice stays null and
        // initWatch only logs.
        if(device==null) {
            Dt.d("WatchManager init device == null call getBleDevice() ");
            connectedDevice = WatchConnector.getInstance().getBleDevice();
        }else {
            connectedDevice=device;
        }
        // Building a device from the stored MAC is the last fallback; getMac is read again for the
        // lookup.
        if(connectedDevice==null){
            String mac=getMac();
            Dt.d("WatchManager init device == null call getRemoteDevice() mac="+mac);
            if(!TextUtils.isEmpty(mac))
                 connectedDevice=BluetoothUtil.rxBleClient.getBleDevice(getMac()).getBluetoothDevice();
        }

       Dt.d("WatchManager init() 开始执行 execute（）,name="+Thread.currentThread().getName());
        // The callback argument is only logged; the task passes the stored managerInitCallback to
        // initWatch. The gap is measured inside the task, so it is taken when the task runs, not
        // when init was called.
        ThreadPoolUtil.INSTANCE.execCallable(() -> {
            // Example: with lastInitTime 8000 and the task running at 10000, distance is 2000,
            // below 4000, so initWatch returns without starting auth.
            long distance = System.currentTimeMillis() - lastInitTime;
            Dt.d("WatchManager init entry,thread= "+ Thread.currentThread().getName()+", distance="+distance);
            initWatch(getConnectedDevice(),managerInitCallback, distance);
            return 1;
        });


    }

    public boolean isAuthDevice(BluetoothDevice bluetoothDevice) {
        // A null device or an address without a stored true result counts as not authenticated.
        return bluetoothDevice != null && isAuthed(bluetoothDevice.getAddress()); //设备认证通过
    }



    /**
     * 注册手表
     *
     * @param device
     */
    public void registerWatch(BluetoothDevice device) {

        Dt.d("data****", "WatchManager registerWatchCallback entry");
        // Makes this device current in the SDK before the callback is registered and the SDK is
        // told the device is connected (state 1).
        switchConnectedDevice(device);
        registerOnWatchCallback(watchCallback);
        notifyBtDeviceConnection(device,1);
        if(device!=null&&!TextUtils.isEmpty(device.getAddress())) {
            // Whether the address is new or had another value, it ends up stored as 1, which is
            // the state disconnect later checks.
            boolean isSetBleStatus=bleStatusMap.containsKey(device.getAddress());
            Dt.d("data****", "WatchManager registerWatchCallback entry,isSetBleStatus="+isSetBleStatus);
            if (!isSetBleStatus)
                bleStatusMap.put(device.getAddress(),1);
            else {
                int code = bleStatusMap.get(device.getAddress());
                Dt.d("data****", "WatchManager registerWatchCallback entry,code="+code);
                if(code!=1)
                  bleStatusMap.put(device.getAddress(),1);
            }
        }
    }


    /**
     * Synchronized so two pool tasks cannot both pass the interval check and start auth at the
     * same time.
     */
    public final synchronized void initWatch(BluetoothDevice device,WatchInitCallback callback,long distance) {

        if (device != null) {
            connectedDevice = device;
            // The device is stored even when the call is throttled, so a skipped init still
            // changes getConnectedDevice.
            if (distance < INIT_INTERVAL_MS) {
                return;
            }
            lastInitTime = System.currentTimeMillis();
            // The start time also goes to OtaDataVm; the timeout handler clears it to 0 when init
            // has not succeeded.
            OtaDataVm.INSTANCE.setWatchTime(lastInitTime);
            Dt.d("WatchManager init 开始初始化 ,initWatchTime="+ lastInitTime);
            if(connectedDevice==null)
               registerOnWatchCallback(watchCallback);
            connectedDevice=device;
            // The passed callback replaces the stored one only when a callback is already stored.
            if (managerInitCallback != null)
                managerInitCallback = callback;
            Dt.d("data****", "WatchManager init = " + device.getAddress());
            // A new RcspAuth is built on every accepted init and replaces the shared static one.
            // Its outgoing auth packets go through sendDataToDevice, and replies come back in via
            // onReceiveData.
            // Any earlier auth run for this device is stopped before the new one replaces it.
            if (rcspAuth != null)
                rcspAuth.stopAuth(device,false);
            rcspAuth=new RcspAuth((authDevice, bytes) -> sendDataToDevice(authDevice,bytes),iAuthListener);//设置操作类，需调用handleAuthData
            //判断是否认证了，如果认证了，则初始化回调
            if (!isAuthDevice(device)) {
                Dt.d("data****", "WatchManager device Auth = " + device.getAddress());
                // If auth cannot start, the timeout check is queued so the caller still gets a
                // failure after four seconds; a started auth reports through iAuthListener
                // instead.
                boolean issuccstart=rcspAuth.startAuth(device);
                if(!issuccstart)
                    handler.sendEmptyMessageDelayed(1,INIT_INTERVAL_MS);

                Dt.d("data****", "WatchManager device startAuth = " + issuccstart);
            } else {
                Dt.d("data****", "WatchManager device Auth success device= " + device.getAddress());
                //设备认证成功
                registerWatch(device);
            }
        } else {
            Dt.d("WatchManager init 开始初始化 device为null");
        }
    }


    /**
     * 判断是否存在认证设备
     *
     * @param address
     * @return
     */
    public final boolean isAuthed(String address) {
        Boolean isAuth = authStatusMap.get(address);
        return isAuth != null && isAuth;
    }

    public void onReceiveData(byte[] bytes) {
        // Before auth, incoming notifications are auth replies and go to rcspAuth, which initWatch
        // must have created first; after auth they go to the SDK as normal device data.
        if (isAuthDevice(connectedDevice)) {
            Dt.d("data****", "WatchManager 收到WATCH通知 isAuthDevice datas = " + HexUtil.toHexString(bytes));
            //设备认证成功
            notifyReceiveDeviceData(connectedDevice, bytes);
        } else {
            Dt.d("data****", "WatchManager 收到WATCH通知 handleAuthData datas = " + HexUtil.toHexString(bytes));
            //进行设备认证
            rcspAuth.handleAuthData(connectedDevice, bytes);
        }

    }


    /**
     * 初始化结果
     *
     * @param status
     */
    public final void notifyInitResult(boolean status) {
       Dt.d(getClass().getSimpleName() + " initResultStatus() entry. status=" + status+", retryTime="+retryTime);
        // With no stored callback the result is dropped and retryTime is left unchanged.
        if (null != managerInitCallback) {
            if (status) {
                retryTime = 0;
                managerInitCallback.onInitResult(true);
            } else {
                retryTime+=1;
                // Failures are reported only while the count is at most 5; for example the sixth
                // consecutive failure sets retryTime to 6 and is not reported until a success
                // resets it.
                if (retryTime <= 5)
                    managerInitCallback.onInitResult(false);
            }
        }
    }

    /**
     * 处理OTA资源未发送完全的情况
     *
     * @param device
     */
    public final void handleResourceUnfinished(BluetoothDevice device) {
        handler.removeMessages(1);
        String resourcePath = FileUtil.getInstance().getFilePath(OtaDataVm.getOtaFileName());
        File file = new File(resourcePath);
        OtaDataVm dataProvider = OtaDataVm.INSTANCE;
        // OTA status 0 is set before deciding; the resource value read next is only logged.
        dataProvider.setOtaStatus(0);
        int ota_resource = dataProvider.getOtaResFirm();
        // When the OTA file is missing the upgrade is started; when it exists the upgrade starts
        // only outside firmware mode.
        if (file.exists()) {

            //资源未发送完成
            Dt.d("data****", "WatchManager onWatchSystemInit ota资源未发送完成 getOTA_RESOURCE device=" + device + ",resource=" + ota_resource);
            boolean otaMandatory = dataProvider.isFirmwareStatus();
            //资源未发完，但已是强制升级，只记录日志
            if (otaMandatory) {
                Dt.d("data****", "WatchManager onWatchSystemInit ota资源未发送完成 onResourceUpdateUnfinished otaMandatoryUpgrade");
            } else {
                //不是强升，进入升级
                Dt.d("data****", "WatchManager onWatchSystemInit ota资源未发送完成 getOTA_RESOURCE gotoUpgrade");
                gotoUpgrade();
            }

        } else {
            gotoUpgrade();
            Dt.d("data****", "WatchManager onWatchSystemInit ota资源未发送完成 device=" + device + ",resource=" + ota_resource);
        }

    }

    public final void setAuthStatus(BluetoothDevice bluetoothDevice, boolean status) {
        // A null device is ignored, so the map never gets a null key from here.
        if (bluetoothDevice == null) return;
        authStatusMap.put(bluetoothDevice.getAddress(), status);
    }

    public final void authRelease() {
        // The clear only happens once an RcspAuth exists; the RcspAuth itself stays in place.
        if (rcspAuth != null) {
            Dt.d("data****", "WatchManager authRelease() entry");
            //移除所有认证状态
            authStatusMap.clear();
        }
    }

    public final RcspAuth.OnRcspAuthListener iAuthListener = new RcspAuth.OnRcspAuthListener() {
        @Override
        public void onInitResult(boolean authOk) {
            Dt.d("data****", "WatchManager onInitResult authOk = " + authOk);
            if (!authOk) {
                // 手表仍处于连接状态时重新初始化
                if (SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED) {
                    Dt.d("data****", "WatchManager onInitResult 再次进行初始化watch");
                    init(connectedDevice,managerInitCallback);
                }
            }
        }

        @Override
        public void onAuthSuccess(BluetoothDevice bluetoothDevice) {
            if (bluetoothDevice != null) {
                Dt.d("data****", "WatchManager onAuthSuccess device = " + bluetoothDevice.getAddress());
                // Records the device as authenticated before registerWatch, so later notifications
                // go to the SDK instead of to rcspAuth.
                setAuthStatus(bluetoothDevice, true);
                handler.removeMessages(1);
                registerWatch(bluetoothDevice);
            } else {
                Dt.d("data****", "WatchManager onAuthSuccess() device is null ");
            }

        }

        @Override
        public void onAuthFailed(BluetoothDevice bluetoothDevice, int errCode, String message) {
            if (bluetoothDevice != null) {
                Dt.d("data****", "WatchManager onAuthFailed device = " + message + ", device="+bluetoothDevice.getAddress());
            } else {
                Dt.d("data****", "WatchManager onAuthFailed() device is null ");

            }
            // Resetting the init time lets the next init run without waiting, and the timeout is
            // cancelled so the failure is counted once here, not again by the handler.
            lastInitTime = 0;
            handler.removeMessages(1);
            setAuthStatus(bluetoothDevice, false);
            notifyInitResult(false);
        }


    };

}
