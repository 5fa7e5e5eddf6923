/*
 * Adapts the OTA library's manager to the app's watch connection so that an upgrade runs over the
 * link the app already holds. The constructor registers adapterCallback with WatchConnector,
 * applies the upgrade configuration and seeds targetDevice through setTargetDevice(). Connection,
 * MTU and data events then arrive in adapterCallback, which converts the status and forwards them
 * to the library only for targetDevice. startOTA re-applies the target, so the library receives
 * the current MTU, and wraps the caller's callback in UpgradeCallbackWrapper, which keeps the
 * reconnecting flag and schedules a reconnect when the library asks for one. startReconnect scans
 * for a device whose advertisement carries the saved MAC and connects it through WatchConnector.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.bluetooth_connect.util.BluetoothUtil;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.polidea.rxandroidble2.RxBleDevice;
import com.norsavo.blewatch.base.Service.BleServiceHelper;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import ota.OtaDataVm;
import watch.WatchConnector;
import util.HexUtil;
import transfer.DataTransfer;
import util.FileUtil;
import common.PreferenceUtil;

/**
 * Links the OTA library to WatchConnector. Sending data, GATT access and connection and MTU
 * events all go through that singleton.
 */
public class OtaDeviceManager extends BluetoothOTAManager {
    /**
     * Time in ms of the last accepted setTargetDevice() call. Starting at 0 means the first call
     * always passes the 1000 ms throttle.
     */
    public long lastTargetTime=0;
    /**
     * Returned to the library by getConnectedDevice(). It is set through setTargetDevice(device)
     * and cleared when onConnection reports state 0 for this device.
     */
    public BluetoothDevice targetDevice; //ota返回的目标连接设备
    /**
     * Kept so that stopScan() can pass the same instance to stopLeScan. Each startReconnect call
     * replaces it, so only the latest scan can be stopped.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback;

    public OtaDeviceManager(Context context) {
        super(context);
        Dt.d("OTAManager () init entry...");
        WatchConnector.getInstance().addBluetoothEventListener(adapterCallback);


        BluetoothOTAConfigure configure = BluetoothOTAConfigure.createDefault()
                .setPriority(0)//升级通道优先级
                .setUseAuthDevice(false)
                .setTimeoutMs(3000)
                .setUseReconnect(false);
        //设置升级文件路径;
        configure.setFirmwareFilePath(FileUtil.getInstance().getFilePath(OtaDataVm.getFirmwareFileName()));
        //设置配置项
        configure(configure);

        // At construction lastTargetTime is 0, so this call is never throttled.
        setTargetDevice();

    }

    /**
     * Called by the library when it wants the device back. The device is not connected directly
     * here. A null device does nothing.
     */
    @Override
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        Dt.d("data****","OTAManager connectBluetoothDevice() OTA回连 bluetoothDevice="+bluetoothDevice);
        if (bluetoothDevice!=null){
            // The saved MAC is read from preferences and normalised by formatMacAddress before a
            // case-sensitive equals against the device address.
            String savedMac = PreferenceUtil.getInstance().getString(context, SportSyncVm.getPrefMacKey());
            if (!TextUtils.isEmpty(savedMac)){
                String mac = OtaDataVm.INSTANCE.formatMacAddress(savedMac);
                if (bluetoothDevice.getAddress().equals(mac)){
                    SportSyncVm.setBleStatus(BleStatus.BLE_CONNECTING);
                }
            }
            // Runs for any non-null device, whether or not its address matched the saved MAC.
            BleServiceHelper.INSTANCE.reconnectedMac();
        }
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        Dt.d("data****","OTAManager disconnectBluetoothDevice() OTA回连结果 bluetoothDevice="+bluetoothDevice);
        WatchConnector.getInstance().disconnectOta();
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        Dt.d("OTAManager getConnectedBluetoothGatt ...");
        return WatchConnector.getInstance().getConnectedBluetoothGatt();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return targetDevice;
    }

    @Override
    public void release() {
        super.release();
        // Runs after the library's own release, and tears down the shared connector for every
        // other user too.
        WatchConnector.getInstance().onDestroy();
    }
    @Override
    public boolean sendDataToDevice(BluetoothDevice bluetoothDevice, byte[] bytes) {

        // During OTA only the size and address are logged; otherwise the whole payload is logged
        // in hex.
        if (isOTA()){
            Dt.d("data****","OTAManager sendDataToDevice() bytes.length = " + bytes.length+", device="+bluetoothDevice.getAddress());
        }else {
            Dt.d("data****","OTAManager sendDataToDevice() bytes.length = " + bytes.length+", data="+ HexUtil.toHexString(bytes));
        }
        return WatchConnector.getInstance().writeDataToBLEDevice(bytes,bluetoothDevice);
    }

    @Override
    public void startOTA(IUpgradeCallback callback) {
        Dt.d("OTAManager startOTA ...");
        // Re-applying the target makes setTargetDevice replay onMtuChanged while the watch is
        // connected, so the library has the MTU before the upgrade starts.
        setTargetDevice(getConnectedDevice());
        super.startOTA(new UpgradeCallbackWrapper(callback));
    }

    /**
     * Registered with WatchConnector in the constructor. Only the three overridden events do
     * anything; the rest keep OtaCallbackAdapter's empty bodies.
     */
    public final OtaCallbackAdapter adapterCallback = new OtaCallbackAdapter() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Dt.d("data****","OTAManager change mtu = "+mtu+" ;status = "+status);
            OtaDeviceManager.this.onMtuChanged(gatt,mtu,status);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            int state = convertOtaConnectStatus(status);
            Dt.d("data****","OTAManager onConnection ,state = "+state +"getBleStatus() = "+SportSyncVm.getBleStatus()+"device = "+(device!=null?device.getAddress():null)+", mTargetDevice = "+targetDevice);
            // A connected device becomes the target only when none is set or the watch is fully
            // connected. Otherwise a second device connecting does not replace an existing target.
            if (state == 1) {
                if (targetDevice == null || SportSyncVm.getBleStatus()==BleStatus.BLE_WATCH_CONNECTED){
                    setTargetDevice(device);
                }
            }
            // Trace: with target null, device A connects, status STATE_CONNECTED gives state 1, A
            // becomes the target and onBtDeviceConnection(A, 1) runs. When A disconnects, state 0
            // is forwarded and the target is cleared, so the next connection can be adopted.
            if (BluetoothUtil.deviceEquals(device, targetDevice)) {
                Dt.d("data****","OTAManager onConnection state = "+state);
                onBtDeviceConnection(device, state);
                if(state == 0){
                    setTargetDevice(null);
                }
            }else {
                // Events for any other device only produce this log line and never reach the
                // library.
                Dt.d("data****","OTAManager onConnection deviceEquals onMandatoryUpgrade , " +
                        "mac="+
                        LoadDataUtil.newInstance().getMacAddress(PreferenceUtil.getInstance().getUserId(context)) +", hasReconnect="+reconnecting+
                        ", device="+device.getAddress());
            }
        }

        @Override
        public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
            Dt.d("data****","OTAManager 收到的OTA信息: " + HexUtil.toHexString(data));
            OtaDeviceManager.this.onReceiveDeviceData(device, data);
        }
    };

    /**
     * 升级回调包装类，可以在里面处理逻辑
     */
    public final class UpgradeCallbackWrapper implements IUpgradeCallback {

        public final IUpgradeCallback callback;

        public UpgradeCallbackWrapper(IUpgradeCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onStartOTA() {
            reconnecting = false;
            if (callback != null) {
                callback.onStartOTA();
            }
        }

        @Override
        public void onProgress(int type, float progress) {

            if (callback != null) {
                callback.onProgress(type, progress);
            }
        }

        @Override
        public void onStopOTA() {
            // Here the caller is notified before the flag is cleared; in onStartOTA and
            // onCancelOTA the flag is cleared first.
            if (callback != null) {
                callback.onStopOTA();
            }
            reconnecting = false;
        }

        @Override
        public void onCancelOTA() {

            reconnecting = false;
            if (callback != null) {
                callback.onCancelOTA();
            }
        }

        @Override
        public void onError(BaseError error) {

            // reconnecting is not touched on error, so a flag set by an earlier onNeedReconnect
            // remains set.
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onNeedReconnect(String mac, boolean isNeedObtainNetworkInfo) {
           Dt.d("onNeedReconnect mac = "+mac+", var2 ="+isNeedObtainNetworkInfo+", isForehead=" + OtaDataVm.INSTANCE.isShowingPage());

            // The caller is told first and the flag is set next, both before the page check, so
            // they happen even when no reconnect is scheduled here.
            if (callback != null) {
                callback.onNeedReconnect(mac, isNeedObtainNetworkInfo);
            }
            reconnecting = true;
            // While the OTA page is showing, this wrapper schedules no reconnect.
            if (OtaDataVm.INSTANCE.isShowingPage()){
                return ;
            }
            // With a bound service, MSG_RECONNECT carries the MAC to the service handler after 10000
            // ms. Otherwise reconnect() runs at once.
            Message message = Message.obtain();
            message.what = BleServiceHelper.MSG_RECONNECT;
            message.obj = mac;
            if (DataTransfer.Companion.getBleService()!=null){
                if (DataTransfer.Companion.getBleService().getService()!=null){
                    Dt.d("OTAManager onNeedReconnect() OTA回连 sendMessageDelayed() ");
                    BleServiceHelper.INSTANCE.getHandler().sendMessageDelayed(message, 10000);
                }else {
                    Dt.d("OTAManager onNeedReconnect() OTA回连 getService=null");
                    BleServiceHelper.INSTANCE.reconnectedMac();
                }
            }else {
                Dt.d("OTAManager onNeedReconnect() OTA回连 getBinder=null");
                BleServiceHelper.INSTANCE.reconnectedMac();
            }
        }
    }

    /**
     * Public and shared with the wrapper. In this class it is read only by the onConnection log
     * line.
     */
    public boolean reconnecting = false; // 是否需要回连

    /**
     * Does nothing when no scan was ever started. The callback is not cleared afterwards, so a
     * second call stops the same callback again.
     */
    public final void stopScan() {
        if (leScanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
        }
    }

    /**
     * 设置目标设备
     */
    public void setTargetDevice(){
        long disTime=System.currentTimeMillis()-lastTargetTime;
        Dt.d("OTAManager setTargetDevice() entry disTime="+disTime);

        if (disTime<1000){
            return;
        }
        lastTargetTime = System.currentTimeMillis();
        if (WatchConnector.getInstance().getBleDevice()!=null){  //已经连上了手表
            Dt.d("OTAManager setTargetDevice() getConnectedDevice() != null");
            // The library is told about the connection first, and then the watch is adopted as the
            // target, which may replay onMtuChanged.
            onBtDeviceConnection(WatchConnector.getInstance().getBleDevice(), 1);
            setTargetDevice(WatchConnector.getInstance().getBleDevice());
        }else {
            if (targetDevice!=null){
                // The library is told the old target disconnected, but targetDevice itself keeps
                // its value.
                onBtDeviceConnection(targetDevice, 0);
            }
            Dt.d("OTAManager setTargetDevice() getConnectedDevice() == null");
            // A retry is requested unless a connection attempt is already in progress.
            if (!(SportSyncVm.getBleStatus() == BleStatus.BLE_CONNECTING)){
                BluetoothSdkClient.getInstance().retryConnect();
            }
        }

    }
    /**
     * Assigns even null. The MTU is replayed only for a non-null device while the status is
     * BLE_WATCH_CONNECTED, the GATT is non-null and gatt.connect() returns true. connect() is
     * really called as part of that test.
     */
    public final void setTargetDevice(BluetoothDevice device) {
        this.targetDevice = device;
        boolean connect= SportSyncVm.getBleStatus()== BleStatus.BLE_WATCH_CONNECTED;
        Dt.d("data****","OTAManager setTargetDevice mTargetDevice = " + targetDevice + ", getBleStatus() = " + SportSyncVm.getBleStatus()+", connect = "+connect);
        //在连接的情况下，触发一下 onMtuChanged() 回调
        if (device!=null && connect) {
            int mtu = WatchConnector.getInstance().getMtu();
            Dt.d("data****","OTAManager onConnection setTargetDevice isConnectedBLEDevice mtu="+mtu);
            BluetoothGatt gatt = WatchConnector.getInstance().getConnectedBluetoothGatt();
            if (gatt!=null && gatt.connect()){
                Dt.d("data****","OTAManager onConnection setTargetDevice getDeviceGatt ");
                // Passed as GATT_SUCCESS, using the MTU the connector currently holds.
                onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS);
            }else {
                Dt.d("data****","OTAManager onConnection setTargetDevice gatt = "+gatt);
            }
        }
    }
    /**
     * Maps the platform connection states to library values: STATE_CONNECTED gives 1 and
     * STATE_CONNECTING gives 3. Disconnecting, disconnected and any unknown value give 0, the
     * value onConnection treats as a disconnect.
     */
    public final int convertOtaConnectStatus(int status) {
        Dt.d("data****","OTAManager convertOtaConnectStatus() status="+status);
        int otaStatus;
        switch (status) {
            case BluetoothProfile.STATE_CONNECTING:
                otaStatus = 3;
                break;

            case BluetoothProfile.STATE_CONNECTED:
                otaStatus = 1;
                break;

            case BluetoothProfile.STATE_DISCONNECTING:
            case BluetoothProfile.STATE_DISCONNECTED:
            default:
                otaStatus = 0;
        }
        return otaStatus;
    }

    /**
     * ota回连
     */
    public void startReconnect(String mac){ //ota回连使用LeScanCallback回调

        Dt.d("BleService startReconnect() entry ");
         long startTime = System.currentTimeMillis();
        leScanCallback = (device, rssi, scanRecord) -> {
            byte[] adv = new byte[31];
            for (int i = 0; i < 31 ; i++) {
                adv[i] = scanRecord[i];
            }
            // Each byte becomes two hex characters, so an even index is a byte boundary.
            String addr= HexUtil.toHexString(scanRecord);
            Dt.d("startSearchonLeScan  addr = " + addr);
            // Records are matched on the hex text "FFD605" at a byte boundary, with the 12 hex
            // characters starting 18 after it, read as the address in reversed byte order.
            if (addr.contains("FFD605") && addr.indexOf("FFD605") % 2 == 0
                    && addr.indexOf("FFD605") + 30 <= addr.length()){
                int start = addr.indexOf("FFD605") ;
                Dt.d("startSearchonLeScan start = " + start+", addr "+addr);
                addr = addr.substring(start+18,start+30);
                Dt.d("startSearchonLeScan start des = " + start+", des "+addr);
                //转换成mac
                StringBuffer sb = new StringBuffer();
                // Pairs are read from the end. For example, "665544332211" becomes "112233445566".
                for (int i = addr.length()-2;i>=0;i-=2){
                    sb.append(addr.substring(i,i+2));
                }
                Dt.d("startSearchonLeScan start connectBLEDevice 搜索到的mac = " + sb.toString()+", 本地的mac = "+mac);
                // mac must be non-null. With colons removed and case ignored, "11:22:33:44:55:66"
                // matches the example above.
                if (mac.replace(":","").equalsIgnoreCase(sb.toString())){
                    Dt.d("startSearchonLeScan start connectBLEDevice success mac = " + mac);
                    // The scan stops once a connect is issued. If canConnect is false, scanning
                    // goes on until 6000 ms have passed (below).
                    if (ble.BluetoothUtil.getInstance().isBluetoothEnabled()) {
                        // The device is looked up in the Rx client by the stored mac string, not
                        // taken from the scanned BluetoothDevice.
                        RxBleDevice rxBleDevice = ble.BluetoothUtil.rxBleClient.getBleDevice(mac);
                        WatchConnector.getInstance().connectDevice(rxBleDevice);
                        Dt.d("startSearchonLeScan start connectBLEDevice success connect bluetoothDevice" + device);
                        stopScan();
                    }
                }
            }
            // Any record stops the scan once 6000 ms have passed since startReconnect.
            if (System.currentTimeMillis()-startTime>=6000){
                stopScan();
            }


        };
          BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);


    }


}
