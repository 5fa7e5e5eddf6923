/*
 * Runs firmware over-the-air upgrades and watch resource transfers for a paired Bluetooth watch,
 * and reports each stage to DataTransfer as an OtaStatus. One instance, kept in static fields with
 * the shared OtaDeviceManager, gets connection events through btEventCallback. On connect it asks
 * for the firmware version or reports readiness after two seconds; on disconnect it may finish a
 * successful upgrade or run watch authentication again. startResource picks either a firmware
 * upgrade (otaFirmware, then mandatoryUpgrade) or a resource transfer whose onStop passes its path
 * to otaFirmware, while time windows on three timestamps suppress repeated starts and repeated
 * success reports.
 */
package ota;

import common.PreferenceUtil;
import common.TopExceptionHandler;
import util.FileUtil;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.bluetooth_connect.util.BluetoothUtil;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_rcsp.interfaces.watch.OnUpdateResourceCallback;
import com.norsavo.blewatch.base.Service.BleServiceHelper;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient;
import com.norsavo.blewatch.base.sdk.OtaStatus;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import Weldalor.DialErrorMessages;
import bluetooth.OtaDeviceManager;
import transfer.DataTransfer;
import watch.WatchManager;

import java.io.File;

public class UpgradeViewModel {

    /**
     * Created lazily by getInstance(Context, boolean) under a class lock and set back to null by
     * otaRelease.
     */
    public static UpgradeViewModel instance;
    /**
     * Shared by every instance: the constructor and a successful execWatchAuth replace it, and
     * otaRelease sets it to null, which is why most readers check it for null first.
     */
    public static OtaDeviceManager otaManager;

    public final Context context;

    /**
     * Last stored upgrade progress. Values from 0.01 up to, but not including, 99.9 make isDevOta
     * true, and 99.9 or more counts as finished in onStopOTA and onError; cancel and
     * handleOtaError set it back to 0.
     */
    public float upgradeProgress = 0;

    /**
     * Start time of the last accepted startResource; handleOtaError sets it to 0 so a retry right
     * after an error is not dropped by the 2000 ms window.
     */
    public long lastStartTime = 0;
    /**
     * Set to true only by the delayed check in onStopOTA; while it is true, each disconnect event
     * calls otaGradeSucc.
     */
    public boolean gradeSucc = false;
    /**
     * Last status from onConnection (1 connected, 0 disconnected, -1 before any event); the
     * delayed check in onStopOTA reads it.
     */
    public int currStatus = -1;

    /**
     * Start time of the last accepted otaFirmware; stop, cancel, error and success set it to 0 so
     * the 10 s window no longer blocks a new upgrade.
     */
    public long lastFirmwareTime = 0;
    /**
     * Lets otaGradeSucc report success at most once per 180000 ms.
     */
    public long lastGradeSuccTime = 0;

    /**
     * Overwrites the static manager with a new one and registers this instance's callback, so
     * connection events reach this object.
     */
    public UpgradeViewModel(Context context) {
        this.context = context;
        Dt.d("UpgradeViewModel newInstance() entry");
        otaManager = new OtaDeviceManager(context);
        otaManager.registerBluetoothCallback(btEventCallback);
    }

    public static UpgradeViewModel getInstance(Context context, boolean init){
        if (instance == null) {
            synchronized (UpgradeViewModel.class) {
                if (instance == null) {
                    instance = new UpgradeViewModel(context);
                }
            }
        }
        // With init set, setTargetDevice runs on every call, including when the instance already existed.
        if(init){
            otaManager.setTargetDevice();
        }
        return instance;
    }

    /**
     * Never creates an instance, so this returns null before the first getInstance(Context,
     * boolean) and after otaRelease.
     */
    public static UpgradeViewModel getInstance(){
        if (instance != null) {
            Dt.d("UpgradeViewModel getInstance() instance exist");
        }else {
            Dt.d("UpgradeViewModel getInstance() instance is null");
        }
        return instance;
    }

    public OtaDeviceManager getManager(){
        return otaManager;
    }

    /**
     * True when the manager reports an active OTA, or when stored progress is in [0.01, 99.9). For
     * example, progress 50 gives true even with a null manager, and progress 99.9 gives false.
     */
    public boolean isDevOta(){
        if (otaManager != null && otaManager.isOTA()) {
            return true;
        }
        return upgradeProgress >= 0.01F && upgradeProgress < 99.9F;
    }

    public static boolean isOtaManagerInit(){
        return otaManager != null;
    }

    /**
     * Tears down only while an upgrade counts as active; clearing both statics makes the next
     * getInstance(Context, boolean) build a new manager.
     */
    public void otaRelease(){
        if(isDevOta()){
            Dt.d("UpgradeViewModel otaRelease() isDevOta = true");
            otaManager.release();
            otaManager = null;
            instance = null;
        }else{
            Dt.d("UpgradeViewModel otaRelease() isDevOta = false");
        }
    }

    public final BtEventCallback btEventCallback = new BtEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Unlike isDevOta(), this looks only at the manager and ignores stored progress.
            boolean isDevOta = otaManager != null && otaManager.isOTA();
            Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- " + device + ", status = "
                    + status + ", isDevOta()=" + isDevOta + ", thread=" + Thread.currentThread());
            currStatus = status;
            if (status == 1) {//1-connected
                if (!isDevOta) {
                    OtaDataVm otaDataVm = OtaDataVm.INSTANCE;
                    Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- " + device + ", status = "
                            + status + ", UPDATE_OTA_STAND 发送ota自动升级"
                            + ",otaStart="+(otaDataVm.getOtaUpgradingLive().getValue() == Boolean.TRUE));
                    // Setting the upgrading flag before the delayed post means a second connect
                    // event within the 2 s delay sees TRUE and posts nothing more.
                    if (!(otaDataVm.getOtaUpgradingLive().getValue() == Boolean.TRUE)) {
                        otaDataVm.setOtaUpgrading(true);
                        // An unfinished upgrade, a zip resource or firmware status leads to a
                        // firmware version request; otherwise INIT_OK is sent only if the page is
                        // still showing when the delay ends.
                        if (otaDataVm.hasOtaUnFinish(context) ||
                                otaDataVm.isZipResource() ||
                                otaDataVm.isFirmwareStatus()) {
                            otaDataVm.getMainHandler().postDelayed(() -> requestFirmwareVersion(),2000);
                        }else {
                            otaDataVm.getMainHandler().postDelayed(() -> {
                                    if (OtaDataVm.INSTANCE.isShowingPage()){
                                        DataTransfer.getInstance().setOtaStatus(OtaStatus.INIT_OK);
                                    }
                            },2000);
                        }
                    }
                }else {
                    Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- " + device + ", status = "
                            + status + ", ota升级中，return");
                }
            } else {
                if(status == 0){//0-disconnect
                    if (gradeSucc) {
                        Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- otaGradeSucc");
                        otaGradeSucc();
                    }
                }
                // Any status other than 1 reaches this branch, not only 0. Authentication runs
                // again only when there is no firmware status, no progress has been stored and the
                // preference marks the device as isJLWatch.
                if (!isDevOta) {
                    OtaDataVm otaDataVm = OtaDataVm.INSTANCE;
                    if(!otaDataVm.isFirmwareStatus() && upgradeProgress < 0.01){
                        if (PreferenceUtil.getInstance().isJLWatch(context)){
                            Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- execWatchAuth");
                            execWatchAuth(device, 1000);
                        }
                    }
                }
            }
        }

        @Override
        public void onMandatoryUpgrade(BluetoothDevice bluetoothDevice) {
            // Marks the device for a forced firmware upgrade through OtaDataVm's status; no
            // upgrade starts here.
            Dt.d("data****", "UpgradeViewModel onMandatoryUpgrade mac " + bluetoothDevice.getAddress());
            //强制升级
            OtaDataVm.INSTANCE.setOtaStatus(OtaDataVm.FIRM_FIRMWARE);
        }
    };

    /**
     * For devices that are not isJLWatch, reports GET_FIRMWARE with a fixed version string; for
     * isJLWatch devices it does nothing.
     */
    public void requestFirmwareVersion() {
        if (!PreferenceUtil.getInstance().isJLWatch(context)) {
            DataTransfer.getInstance().setOtaStatus(OtaStatus.GET_FIRMWARE.setFirmVer("v1.0.0"));
        }
    }

    /**
     * Expects otaManager to be non-null and the firmware path to be set already, as otaFirmware
     * does. It reports ON_OTA and resets OtaDataVm's status to 0 before the upgrade starts.
     */
    public void mandatoryUpgrade() {
        Dt.d("data****", "UpgradeViewModel mandatoryUpgrade startOTA exec...");
        DataTransfer.getInstance().setOtaStatus(OtaStatus.ON_OTA);
        OtaDataVm.INSTANCE.setOtaStatus(0);
        otaManager.startOTA(new IUpgradeCallback() {
            @Override
            public void onStartOTA() {
                Dt.d("data****", "UpgradeViewModel onStartOTA 开始OTA");
                OtaDataVm.INSTANCE.setOtaUpgradeStatus(context,true);
            }

            @Override
            public void onNeedReconnect(String reconnectAddress, boolean isNewReconnectWay) {
                Dt.d("data****", "UpgradeViewModel onNeedReconnect = " + reconnectAddress + ", b = " + isNewReconnectWay);
            }

            @Override
            public void onProgress(int type, float progress) {
                // Reports of 0.01 or less are not stored, so a trailing zero after completion
                // leaves the last high value. For example, with upgradeProgress 100 a report of 0
                // passes the next check and returns, so the UI does not drop back to 0.
                if (progress > 0.01F) {
                    upgradeProgress = progress;
                }
                Dt.d("data****", "UpgradeViewModel mandatoryUpgrade onProgress = " + progress);
                if (upgradeProgress > 99.9F && progress < 0.01F) {
                    return;
                }
                DataTransfer.getInstance().setOtaStatus(OtaStatus.OTA_PROGRESS.setProgress(progress));
            }

            @Override
            public void onStopOTA() {
                // Finished means progress of at least 99.9 within a 0.00001 tolerance: 99.9 gives
                // a difference of 0 (true), and 99.8 gives 0.1 (false).
                boolean isFinish = 99.9 - upgradeProgress < 0.00001;
                Dt.d("data****", "UpgradeViewModel onStopOTA UPDATE_OTA_STATE isFinish " + isFinish +
                        ", upgradeProgress=" + upgradeProgress+", currStatus="+currStatus);
                if (isFinish) {
                    otaGradeSucc();
                }else{
                    lastFirmwareTime = 0;
                    OtaDataVm.INSTANCE.setOtaUpgrading(false);
                    // One second later, if no progress was ever stored (below 0.00001) and the
                    // last connection status is disconnected, the stop is treated as a success and
                    // gradeSucc is set, so later disconnects also report it.
                    OtaDataVm.INSTANCE.getMainHandler().postDelayed(() -> {
                        if (0.00001 - upgradeProgress > 0) {
                            if(currStatus == 0){//检测是否断开成功，0-disconnect,1-connected
                                Dt.d("data****","UpgradeViewModel BtEventCallback onConnection- otaGradeSucc");
                                gradeSucc = true;
                                otaGradeSucc();
                            }
                        }
                    },1000);
                }
            }

            @Override
            public void onCancelOTA() {
                Dt.d("data****", "UpgradeViewModel onCancelOTA");
                // Resets the firmware window and progress so a new upgrade can start at once; no
                // status is sent to DataTransfer here.
                lastFirmwareTime = 0;
                upgradeProgress = 0;
                OtaDataVm.INSTANCE.setOtaUpgrading(false);
            }

            @Override
            public void onError(BaseError error) {
                lastFirmwareTime = 0;
                OtaDataVm.INSTANCE.setOtaUpgrading(false);
                boolean isFinish = 99.9 - upgradeProgress < 0.00001;
                Dt.d("data****", "UpgradeViewModel otaFirmware onError = " + error +
                        ", isFinish=" + isFinish + ",upgradeProgress="+upgradeProgress);
                // Any exception in this recovery is sent to TopExceptionHandler and not thrown, so
                // handleOtaError below still runs.
                try {
                    // Saved MAC under SportSyncVm's key; the execWatchAuth branches below use this
                    // address to look up the device.
                    String addr = PreferenceUtil.getInstance().getString(context, SportSyncVm.getPrefMacKey());
                    Message message = Message.obtain();
                    message.what = BleServiceHelper.MSG_RECONNECT;
                    message.obj = addr;
                    if (error != null) {
                        Dt.d("UpgradeViewModel onError() OTA回连 isFinish="+isFinish);
                        // The recovery depends on the error code and on whether progress reached
                        // 99.9. Past it, upgrade status is cleared only while the manager is
                        // reconnecting; before it, the status is cleared when there is no
                        // progress, or the saved device is authenticated again after 500 ms.
                        if (isFinish){
                            if (error.getCode() == 16401 && otaManager != null &&
                                    otaManager.reconnecting) {
                                OtaDataVm.INSTANCE.setOtaUpgradeStatus(context, false);
                            }
                        }else {
                            if (error.getCode() == 16386 && upgradeProgress < 0.01F) {
                                Dt.d("UpgradeViewModel onError() OTA回连 setOtaUpgradeStatus false");
                                OtaDataVm.INSTANCE.setOtaUpgradeStatus(context,false);
                            } else if (error.getCode() == 12299 && upgradeProgress > 0.01F && otaManager != null && !otaManager.reconnecting) {
                                BluetoothDevice device = BluetoothUtil.getRemoteDevice(context, addr);
                                execWatchAuth(device, 500);
                            } else if(error.getCode() == 12295 && upgradeProgress < 0.01F && otaManager != null){
                                BluetoothDevice device = BluetoothUtil.getRemoteDevice(context, addr);
                                execWatchAuth(device, 500);
                            }
                        }
                    }
                } catch (Exception e) {
                    TopExceptionHandler.getInstance(context).reportCrash(e, "UpgradeViewModel onError() --> error=" + error);
                }
                // The error's sub-code, not its code, picks the message that handleOtaError shows.
                handleOtaError(error.getSubCode());
            }
        });
    }

    /**
     * Always clears the firmware window and the upgrading flag. The rest runs only when more than
     * 180 s have passed since the last run, so the disconnect path, the finished-stop path and the
     * delayed check together report SUCCESS once. For example, calls at 0 s and 5 s report only
     * once.
     */
    public final void otaGradeSucc(){
        lastFirmwareTime = 0;
        OtaDataVm.INSTANCE.setOtaUpgrading(false);
        if (System.currentTimeMillis() - lastGradeSuccTime > 180000) {
            lastGradeSuccTime = System.currentTimeMillis();
            OtaDataVm.INSTANCE.setOtaUpgradeStatus(context,false);
            Dt.d("UpgradeViewModel otaGradeSucc() entry. setOtaStatus");
            DataTransfer.getInstance().clearOtaErrors();
            OtaDataVm.INSTANCE.setOtaStatus(-1);
            WatchManager.getInstance().authRelease();
            DataTransfer.getInstance().setOtaStatus(OtaStatus.SUCCESS);
        }
    }

    /**
     * Ignored within 2000 ms of the last accepted start or while the manager reports OTA; for
     * example, a distance of 1500 returns at once.
     */
    public void startResource() {
        long current = System.currentTimeMillis();
        boolean isDevOta = otaManager != null && otaManager.isOTA();
        long distance = current - lastStartTime;
        Dt.d("UpgradeViewModel startResource() entry distance="+distance+",isDevOta="+isDevOta);
        if (distance < 2000 || isDevOta){
            Dt.d("UpgradeViewModel startResource() 已经在传输,ignore...");
            return;
        }
        lastStartTime = System.currentTimeMillis();
        FileUtil otaUtil = FileUtil.getInstance();
        String watchPath = otaUtil.getFilePath(OtaDataVm.getOtaFileName());
        OtaDataVm otaDataVm = OtaDataVm.INSTANCE;
        Dt.d("UpgradeViewModel updateWatchFile() path = "
                + watchPath + ", watchManager init=" + otaDataVm.isWatchInitSucc());
        DataTransfer.getInstance().setOtaStatus(OtaStatus.ON_OTA);
        // In firmware status, a downloaded OTA file is copied under the firmware name if it
        // exists. otaFirmware then uses the firmware-name path either way, so a file copied
        // earlier can still be used.
        if (otaDataVm.isFirmwareStatus()) {
            if (new File(watchPath).exists()){
                File file = new File(FileUtil.getInstance().getFilePath(OtaDataVm.getOtaFileName()));
                otaUtil.copyFile(file, OtaDataVm.getFirmwareFileName());
            }
            otaFirmware(otaUtil.getFilePath(OtaDataVm.getFirmwareFileName()));
        } else {
            startWatchResource(watchPath);
        }
    }

    /**
     * Resets OtaDataVm's status to 0 and then transfers the resource. onStop passes its path on to
     * otaFirmware, so a firmware upgrade follows the transfer, and a null path ends the chain
     * there.
     */
    public final void startWatchResource(String watchPath) {
        OtaDataVm.INSTANCE.setOtaStatus(0);
        WatchManager.getInstance().updateWatchResource(watchPath, new OnUpdateResourceCallback() {
            @Override
            public void onStart(String path, int id) {
                Dt.d("data****", "UpgradeViewModel 开始传输资源 = " + path);

                OtaDataVm.INSTANCE.setOtaUpgradeStatus(context,true);
            }

            @Override
            public void onStop(String path) {
                Dt.d("data****", "UpgradeViewModel 开始传输资源 onStop path= " + path);
                if (path == null) return;

                otaFirmware(path);
            }

            @Override
            public void onError(int code, String path) {
                Dt.d("data****", "UpgradeViewModel 开始传输资源 onError path= " + code);
                handleOtaError(code);
            }

            @Override
            public void onProgress(int id, String path, float progress) {
                Dt.d("data****", "开始传输资源 onProgress= " + progress);
                DataTransfer.getInstance().setOtaStatus(OtaStatus.OTA_PROGRESS.setProgress(progress));
            }
        });
    }

    /**
     * Setting lastStartTime and progress to 0 lets startResource and isDevOta treat the device as
     * idle again. The code is turned into a message by DialErrorMessages, then ERROR is posted
     * with that message and also recorded as an error.
     */
    public final void handleOtaError(int code){
        lastStartTime = 0;
        OtaDataVm.INSTANCE.setOtaUpgrading(false);
        upgradeProgress = 0;
        String error = DialErrorMessages.Companion.getInstance(context).getOtaError(code);
        DataTransfer.getInstance().setOtaStatus(OtaStatus.ERROR.setErrorMsg(error));
        DataTransfer.getInstance().setOtaError(OtaStatus.ERROR);
    }

    /**
     * Acts only when the device is not null, the saved MAC for the current user is not empty and
     * it matches the device address. If WatchManager.rcspAuth exists, the watch is initialised
     * after the delay; otherwise the SDK client is asked to reconnect unless firmware status is
     * set.
     */
    public final void execWatchAuth(BluetoothDevice device, long delay) {
        Dt.d("UpgradeViewModel execWatchAuth entry.... thread=" + Thread.currentThread().getName());
        String addr = LoadDataUtil.newInstance().getMacAddress(PreferenceUtil.getInstance().getUserId(context));
        if (device != null && !TextUtils.isEmpty(addr)) {
            if (!device.getAddress().equals(addr)) {
                return;
            }
            if (WatchManager.rcspAuth != null) {
                Dt.d("UpgradeViewModel execWatchAuth authRelease() postDelayed");
                OtaDataVm.INSTANCE.getMainHandler().postDelayed(() -> {
                    // rcspAuth is checked again because it may have become null during the delay;
                    // in that case it falls back to the reconnect below.
                    if (WatchManager.rcspAuth != null) {
                        Dt.d("UpgradeViewModel execWatchAuth watchManagerInit() entry");
                        WatchManager.getInstance().init(device, init -> {
                            OtaDataVm.INSTANCE.setWatchInitStatus(init);
                            if (init) {
                                Dt.d("UpgradeViewModel WatchManager init success");
                                // After a successful init the old manager is released and a new
                                // one is registered with the same callback. A failed init destroys
                                // WatchManager and calls this method again with the same delay.
                                if (otaManager !=null){
                                    otaManager.release();
                                }
                                otaManager = new OtaDeviceManager(context);
                                otaManager.registerBluetoothCallback(btEventCallback);
                            } else {
                                Dt.d("UpgradeViewModel WatchManager execWatchAuth repeat exec");
                                WatchManager.getInstance().destroy();
                                execWatchAuth(device, delay);
                            }
                        });
                    } else {
                        Dt.d("UpgradeViewModel execWatchAuth retryConnect() entry1");
                        if (!OtaDataVm.INSTANCE.isFirmwareStatus()) {
                            BluetoothSdkClient.getInstance().retryConnect();
                        }
                    }
                }, delay);
            } else {
                Dt.d("UpgradeViewModel execWatchAuth retryConnect() entry2");
                if (!OtaDataVm.INSTANCE.isFirmwareStatus()) {
                    BluetoothSdkClient.getInstance().retryConnect();
                }
            }
        }
    }

    /**
     * Ignored within 10000 ms of the last accepted call or while the manager reports OTA; for
     * example, a distance of 8000 returns. Otherwise it sets the path on the manager's Bluetooth
     * option and then starts the upgrade.
     */
    public void otaFirmware(String path) {
        long distance = System.currentTimeMillis() - lastFirmwareTime;
        boolean isDevOta = otaManager != null && otaManager.isOTA();
        Dt.d("otaFirmware otaFirmware entry... distance="+distance+ ", isDevOta = " + isDevOta);
        if (distance <= 10000 || isDevOta) {
            Dt.d("otaFirmware otaFirmware entry 固件升级中,ignore...");
            return;
        }
        lastFirmwareTime = System.currentTimeMillis();
        otaManager.getBluetoothOption().setFirmwareFilePath(path);
        mandatoryUpgrade();
    }
}
