/*
 * Keeps one BLE link to a watch through RxAndroidBle and reports its status. connect() and
 * connectDevice() choose the device and post connectMsg to a main-looper handler.
 * realConnectedDevice() then opens a shared connection, finds the write characteristic and calls
 * connectedSucceed(), which captures the GATT and schedules a sport sync on the base class
 * handler. Notifications go to DataParser or to that base handler, and outgoing commands go
 * through sendQueue, guarded by the sending flag. Errors, lost links and onDestroy() end in
 * disconnectMsg and disconnectDevice(). Status is kept in SportSyncVm and passed to the stored
 * StatusCallback only when it changes.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.LogWriter;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import ota.OtaDataVm;
import transfer.DataTransfer;

import util.HexUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import Weldalor.SportSyncCommand;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙工具类
 */
public class BluetoothUtilImpl extends BaseBleManager implements BleOperator {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Shared instance, created on the first getInstance() call; init() returns this field.
     */
    private static BluetoothUtilImpl instance;

    /**
     * Codes handled by the handler below. clearMessages() removes every code from 1 up to
     * connectMsg, so a new code must lie in that range to be cancelled on disconnect.
     */
    private int reconnectMsg = 1; //重连消息提示
    private int disconnectMsg = 2; //断开蓝牙连接消息提示
    private int connectMsg = 5; //连接蓝牙消息提示

    /**
     * Set only by connectedSucceed(), and cleared when a new connection starts or on disconnect.
     * While true, connect() returns at once and getConnectState() reports the real link state
     * instead of DISCONNECTED.
     */
    private boolean hasSuccess = false; //是否连接成功
    /**
     * Runs on the main thread. Before handling, queued messages with the same code are removed, so
     * several posts of one code that are still pending run only once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Dt.d(tag + " ConnHandler handleMessage=" + msg.what);
            removeMessages(msg.what);
            if (msg.what == reconnectMsg) {
                // A reconnect is skipped when the watch is already reported connected or when
                // connecting has been stopped in SportSyncVm.
                if (SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED && !SportSyncVm.isStopConnect()) {
                    connectDevice(rxBleDevice);
                }
            } else if (msg.what == disconnectMsg) {
                disconnectDevice();
            } else if (msg.what == connectMsg) {
                realConnectedDevice();
            }
        }
    };

    /**
     * Starts at 0, so the first getDeviceInfo() sees a distance equal to the current epoch time in
     * milliseconds and passes the 3000 ms check.
     */
    private long lastDeviceInfoTime; //上次同步设备信息时间

    private BluetoothUtilImpl() {
        lastDeviceInfoTime = 0;
    }

    /**
     * Double-checked creation under the class lock; each call logs the instance's hash code.
     */
    public static BluetoothUtilImpl getInstance() {
        if (instance == null) {
            synchronized (BluetoothUtilImpl.class) {
                if (instance == null) {
                    instance = new BluetoothUtilImpl();
                }
            }
        }
        Dt.d("BluetoothUtilImpl getInstance() id="+instance.hashCode());
        return instance;
    }

    /**
     * 连接成功
     */
    private void connectedSucceed() {
        Dt.d("BluetoothUtilImpl connectedSucceed() entry. 连接成功, hasSuccess=" + hasSuccess);
        //连接成功缓存
        if (!hasSuccess) {
            // Runs once per connection: hasSuccess stays true until disconnectDevice() or the next
            // realConnectedDevice() resets it, so later CONNECTED events do nothing. sending is
            // cleared so the next sendCommand() starts the send loop again. observeGatt()
            // subscribes to connectionObservable, so that must already be set.
            hasSuccess = true;
            sending = false;
            observeGatt();
            getDeviceInfo();
        }
    }

    /**
     * 同步数据
     */
    private void getDeviceInfo() {
        // The sync is throttled to one per 3000 ms and skipped when the status is already
        // BLE_WATCH_CONNECTED. Because the last line sets that status, a second call on the same
        // connection does not sync again. Example: a sync at 10000 ms and a call at 12000 ms give
        // a distance of 2000, so no sync is posted, but the status is still set to connected.
        long distance = System.currentTimeMillis() - lastDeviceInfoTime;
        Dt.d("BluetoothUtilImpl getDeviceInfo entry. 同步数据 distance=" + distance);

        if (distance >= 3000 && SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d(tag + " getDeviceInfo iBleConnectState 连接成功 开启设备信息同步");
            lastDeviceInfoTime = System.currentTimeMillis();
            // Posted on the base class handler after 300 ms, not on this class's handler, so
            // clearMessages() does not cancel it.
            super.handler.sendEmptyMessageDelayed(MSG_SYNC_SPORT, 300);
        }
        notifyConnectStatus(BleStatus.BLE_WATCH_CONNECTED);
    }

    /**
     * Returns null unless a device is set and is CONNECTED at this moment; connect() uses this to
     * decide whether to disconnect when connecting has been stopped.
     */
    public BluetoothDevice getBleDevice() {
        Dt.d(tag + " getBleDevice() entry");
        BluetoothDevice device = null;
        if (rxBleDevice != null && rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
            device = rxBleDevice.getBluetoothDevice();
        }
        Dt.d(tag + " getBleDevice() end,device=" + device);
        return device;
    }

    /**
     * Later link changes reach handleConnectState() on the main thread; the subscription is kept
     * in disposables.
     */
    private void observeConnectionState() {
        Disposable subscribe = rxBleDevice
                .observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleConnectState);
        disposables.add(subscribe);
    }

    /**
     * Runs from connectMsg. A new connection is opened only from DISCONNECTED. While CONNECTING or
     * DISCONNECTING it retries after 2000 ms, and when already CONNECTED it does nothing.
     */
    private void realConnectedDevice() {
        Dt.d(tag + " realConnectedDevice() entry --" + " > status=" + rxBleDevice.getConnectionState());
        if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            Dt.d(tag + " 连接设备执行," + "connectBLEDevice exec mac = " + rxBleDevice.getBluetoothDevice()
                    .getAddress() + ", mac = " + rxBleDevice.getBluetoothDevice()
                    .getAddress());
            // Cleared so that connectedSucceed() repeats its setup for this new connection.
            hasSuccess = false;
            // The connection uses no auto-connect and a 5 s timeout. Each connection requests MTU
            // 512 (the result is only logged) and sets up notifications. It ends on
            // disconnectSubject. ReplayingShare lets setGattProfile and observeGatt reuse this
            // same connection instead of opening another.
            connectionObservable = rxBleDevice
                    .establishConnection(false, new Timeout(5000, TimeUnit.MILLISECONDS))
                    .doOnNext(connection -> {
                        connection.requestMtu(512)
                                .subscribe(integer -> {
                                    Dt.d(tag + " requestMtu succ: " + integer);
                                }, throwable -> {
                                    Dt.d(tag + " requestMtu throwable: " + throwable);
                                });
                        setGattProfile();
                    })
                    .takeUntil(disconnectSubject)
                    .compose(ReplayingShare.instance());
            // For each connection, services are discovered and then the characteristic is looked
            // up by service UUID and characteristic UUID. An error such as a missing service or
            // characteristic, or the 5 s timeout, ends in connectedError().
            connectionObservable.flatMapSingle(rxBleConnection -> rxBleConnection
                                .discoverServices())
                    .flatMapSingle(rxBleDeviceServices -> rxBleDeviceServices
                                    .getCharacteristic(
                                            UUID.fromString(BleConstants.UUID_18E2),
                                            UUID.fromString(BleConstants.UUID_2AE3)
                                    ))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        // Subscribing reports BLE_CONNECTING at once, before any link exists.
                        Dt.d(tag + " establishConnection doOnSubscribe() BLE_CONNECTING");
                        notifyConnectStatus(BleStatus.BLE_CONNECTING);
                        disposables.add(disposable);
                    })
                    .doFinally(() -> {
                        // Runs after an error, completion or disposal. Failure is reported only if
                        // the device is not CONNECTED at that moment, so an ending that leaves the
                        // link up reports nothing.
                        if (rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
                            notifyConnectStatus(BleStatus.BLE_FAILURE);
                        }
                        Dt.d(tag + " establishConnection doFinally()");
                    })
                    .subscribe(characteristic -> {
                                // writeCharacteristic is set before connectedSucceed() runs. Link
                                // state is watched only after this setup, so a later DISCONNECTED
                                // posts disconnectMsg through handleConnectState().
                                writeCharacteristic = characteristic;
                                Dt.d(tag + " establishConnection connection has been established!");
                                connectedSucceed();
                                observeConnectionState();
                            },
                            this::connectedError
                            , () -> Dt.d(tag + " establishConnection connection complete()"));
        } else {
            // Reached for CONNECTING, DISCONNECTING or CONNECTED; only the first two schedule a
            // retry.
            if (rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
                handler.sendEmptyMessageDelayed(connectMsg, 2000);
            }
        }
    }

    /**
     * Cancels codes 1 to connectMsg on this handler only; messages on the base class handler stay
     * queued.
     */
    public void clearMessages() {
        for (int i = 1; i <= connectMsg; i++) {
            handler.removeMessages(i);
        }
    }

    /**
     * 开始设置GATT数据
     */
    public void setGattProfile() {
        // Notifications are routed by content. An 8-byte packet whose bytes 4 to 7 are all 0xf0
        // becomes MSG_READ_DEVICE on super.handler, and any other 8-byte packet is dropped. Every
        // other non-empty packet goes to DataParser. An error is only logged and does not set up
        // notifications again.
        Disposable notifyDisposable = connectionObservable
                .flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString(BleConstants.UUID_2AE1)))
                .doOnNext(v -> Dt.d("BluetoothUtilImpl setGattProfile bleNotify doOnNext=" + v))
                .flatMap(notificationObservable -> notificationObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(datas -> {
                    if (datas != null && datas.length > 0) {
                        Dt.d("BluetoothUtilImpl setGattProfile 收到蓝牙通知信息:" + HexUtil.toHexString(datas));
                        if (datas.length == 8) {
                            // For example, 01 02 03 04 f0 f0 f0 f0 matches and posts
                            // MSG_READ_DEVICE; bytes 0 to 3 are not checked.
                            if (datas[4] == (byte) 0xf0 && datas[5] == (byte) 0xf0 &&
                                    datas[6] == (byte) 0xf0 && datas[7] == (byte) 0xf0) {
                                Message message = new Message();
                                message.what = MSG_READ_DEVICE;
                                if (super.handler != null)
                                    super.handler.sendMessage(message);
                            }
                        } else {
                            // Packets of any non-zero length other than 8 reach the parser,
                            // including those shorter than 4 bytes.
                            DataParser.getInstance().parse(datas);
                        }
                    } else{
                        Dt.d("BluetoothUtilImpl setGattProfile 收到蓝牙通知信息: datas==null");
                    }
                }, throwable -> {
                    Dt.d("BluetoothUtilImpl setGattProfile bleNotify throwable=" + throwable);
                });
        disposables.add(notifyDisposable);
    }

    /**
     * Captures the BluetoothGatt into gatt for each connection. An error here schedules a full
     * disconnect.
     */
    private void observeGatt() {
        connectionObservable
                .doOnNext(connection -> {
                    connection
                            .queue(new GattOperation())
                            .subscribe(bluetoothGatt -> {
                                // The log runs before the assignment, so it shows the gatt held
                                // before this connection's one is stored.
                                Dt.d(tag + " BluetoothGatt received: gatt=" + gatt);
                                gatt = bluetoothGatt;
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxBleConnection -> {
                    Dt.d(tag + " BluetoothGatt rxBleConnection success");
                }, throwable -> {
                    Dt.d(tag + " BluetoothGatt throwable=" + throwable);
                    // Posted rather than called directly, so the teardown runs on the main looper,
                    // and repeated posts that are still queued collapse into one.
                    handler.sendEmptyMessage(disconnectMsg);
                });
    }

    /**
     * bluetoothState is cleared first so that the disconnect posted below reports no status to the
     * old callback.
     */
    @Override
    public void onDestroy() {
        bluetoothState = null;
        Dt.d("data****", tag + " onDestroy()...");
        if (rxBleDevice != null) {
            Dt.d("data****", tag + " onDestroy 断开连接");
            handler.sendEmptyMessage(disconnectMsg);
            // The OTA flag is cleared only when a device was set; sending is reset in every case.
            OtaDataVm.INSTANCE.setOtaUpgrading(false);
        }
        sending = false;
    }

    /**
     * Stores the context used when commands are built, makes this object DataParser's owner, then
     * runs the base class startAnalysisThread() and initHandler(). The SportSyncVm argument is not
     * stored, and the returned value is the shared instance field.
     */
    public BluetoothUtilImpl init(Context mContext, SportSyncVm deviceConnectVM) {
        context = mContext;

        DataParser.getInstance().setOwner(this);
        startAnalysisThread();
        initHandler();
        return instance;
    }

    /**
     * 连接失败
     */
    private void connectedError(Throwable throwable) {
        throwable.printStackTrace();
        Dt.d("BluetoothUtilImpl connectedError entry. 连接失败,throwable=" + throwable.getMessage());
        // Every connection error tears the link down through disconnectMsg; this method posts no
        // retry.
        handler.sendEmptyMessage(disconnectMsg);
    }

    @Override
    public RxBleConnection.RxBleConnectionState getConnectState() {
        // While hasSuccess is false this reports DISCONNECTED even if RxAndroidBle has a link, for
        // example between opening it and finding the characteristic.
        if (rxBleDevice != null && hasSuccess) {
            return rxBleDevice.getConnectionState();
        } else {
            return RxBleConnection.RxBleConnectionState.DISCONNECTED;
        }
    }

    @Override
    public void connect(String mac, StatusCallback bluetoothState) {
        Dt.d(tag + " connect 回调连接 mac = " + mac + ", bleStatus=" + SportSyncVm.getBleStatus() + ", stopConnect="+SportSyncVm.isStopConnect());
        // When connecting has been stopped, a live connection is dropped and nothing new is
        // opened.
        if(!SportSyncVm.isStopConnect()) {
            if(hasSuccess) {
                Dt.d(tag + " connect() 已经连接或初始化成功,return");
                return;
            }
            // An attempt is dropped while the current device is CONNECTING or CONNECTED, unless
            // the status is BLE_NO_CONNECT. The callback is stored only after these checks, so a
            // dropped call keeps the previous callback.
            if (rxBleDevice != null && (rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.DISCONNECTED && rxBleDevice.getConnectionState() != RxBleConnection.RxBleConnectionState.DISCONNECTING)
                    && SportSyncVm.getBleStatus() != BleStatus.BLE_NO_CONNECT) {
                Dt.d(tag + " 正在连接设备mac,丢弃该次尝试连接");
                return;
            }
            this.bluetoothState = bluetoothState;
            // A fresh RxBleDevice for the MAC replaces the previous one before connecting.
            rxBleDevice = BluetoothUtil.rxBleClient.getBleDevice(mac);
            connectDevice(rxBleDevice);
        }else{
            if(getBleDevice() != null) {
                Dt.d(tag + " 连接设备,超时断开");
                disconnectDevice();
            }
        }
    }


    @Override
    public void syncSportStatus(int... content) {
        if (null != content) {
            // Only two or three values are sent; null or any other count is ignored. The lengths
            // passed grow with the count: for three values they are 11 and 3.
            if (content.length == 2 || content.length == 3) {
                sendCommand(CommandBytes.build(context, SportSyncCommand.SYNC_SPORT_STATUS_FROM_APP.getValue(), content.length + 8, content.length, true, content));
            }
        }
    }

    @Override
    public void disconnectDevice() {
        Dt.d(tag + " disconnectDevice() entry");
        // Failure is reported before the link is torn down. Pending connect and reconnect messages
        // are cancelled, so a queued connectMsg cannot reopen the link afterwards.
        hasSuccess = false;
        notifyConnectStatus(BleStatus.BLE_FAILURE);
        sending = false;
        clearMessages();
        disconnectRxBle();
    }

    @Override
    public void connectDevice(RxBleDevice bluetoothDevice) {
        Dt.d(tag + " connectDevice() 直接连接 entry");
        // Without the connect runtime permission nothing happens and no status is reported.
        if (BluetoothUtil.rxBleClient.isConnectRuntimePermissionGranted()) {
            if (bluetoothDevice == null) {
                Dt.d(tag + " bluetoothDevice == null");
                return;
            }
            rxBleDevice = bluetoothDevice;
            BluetoothDevice device = bluetoothDevice.getBluetoothDevice();
            // A connect already in progress is only reported. A CONNECTED device reuses
            // connectionObservable when it exists and is otherwise only logged. Any other state
            // posts connectMsg at once, which realConnectedDevice() handles.
            if (bluetoothDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTING) {
                notifyConnectStatus(BleStatus.BLE_CONNECTING);
                Dt.d(tag + " connect() isConnecting return type=" + device.getType());
            } else if (bluetoothDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
                if (connectionObservable != null) {
                    Dt.d(tag + " 连接设备 connectedSucc," + "mac = " + device.getAddress() + ", isConnectedDevice return");
                    connectedSucceed();
                    observeConnectionState();
                } else {
                    Dt.d(tag + " 连接设备 connectedSucc," + "mac = " + device.getAddress() + ", connectionObservable==null");
                }
            } else {
                Dt.d(tag + " 连接设备前,校验 mac = " + device.getAddress());
                handler.sendEmptyMessage(connectMsg);
            }
        }
    }

    private void handleConnectState(RxBleConnection.RxBleConnectionState status) {
        Dt.d(tag + " iBleConnectState status = " + status.name() + ", sportSyncVm status = " + SportSyncVm.getBleStatus() + ", device = " + rxBleDevice
                .getBluetoothDevice()
                .getAddress());
        // DISCONNECTING has no case and is ignored. CONNECTED calls connectedSucceed(), which does
        // nothing while hasSuccess is already true.
        switch (status) {
            case CONNECTED:
                Dt.d(tag + " getDeviceInfo iBleConnectState 连接成功");
                connectedSucceed();
                break;
            case CONNECTING:
                Dt.d("data****", tag + " onConnectionStateChange 连接中");
                notifyConnectStatus(BleStatus.BLE_CONNECTING);
                break;
            case DISCONNECTED:
                Dt.d(tag + " 连接断开入口 ");
                handler.sendEmptyMessage(disconnectMsg);
                break;
        }
    }

    @Override
    public void notifyConnectStatus(BleStatus iBleStatus) {
        Dt.d(tag + " notifyConnectStatus entry:" + iBleStatus + ", getBleStatus()=" + SportSyncVm.getBleStatus());
        // Only a change is stored and forwarded. Example: with the status at BLE_CONNECTING,
        // another BLE_CONNECTING does nothing. After onDestroy() the callback is null, so the
        // status is still stored but no one is told.
        if (SportSyncVm.getBleStatus() != iBleStatus) {
            SportSyncVm.setBleStatus(iBleStatus);
            notifyBluetoothState(bluetoothState);
        }
    }

    private void notifyBluetoothState(StatusCallback iBluetoothState) {
        if (iBluetoothState != null) {
            iBluetoothState.onStatus(SportSyncVm.getBleStatus());
        }
    }

    /**
     * The command is queued, and sending starts with MSG_SEND_DATA only if it is not already
     * running. If sendQueue is null the command is dropped, but sending is still started.
     */
    @Override
    public void sendCommand(byte[] command) {
        Dt.d(tag + " sendCommand entry");
        if (command != null) {
            Dt.d(tag + " sendCommand datas!=null");
            if (sendQueue != null) {
                sendQueue.add(command);
                Dt.d(tag + " sendCommand add()");
            }
            if (!sending) {
                sending = true;
                sendHandlerMessage(MSG_SEND_DATA);
                Dt.d(tag + " sendCommand sendMessage()");
            }
        }
    }

    @Override
    public void sendLabelInfo(String title, String text, int id) {
        sendCommand(CommandBytes.buildPrompt(title, text, id));
    }

    @Override
    public void setVersion(String version) {

    }

    @Override
    public void saveFirmwareVersion(String version) {
        // LiveData.postValue hands the value to the main thread, so this can be called from any
        // thread.
        DataTransfer.Companion.getVersionLiveData().postValue(version);
    }

    @Override
    public void onBluetoothUnavailable() {
        // Reports BLE_NO_CONNECT through the same change check as every other status.
        notifyConnectStatus(BleStatus.BLE_NO_CONNECT);
    }

    @Override
    public void writeForSendDialFile(int mode, byte typeOfDial, int address, int length, byte[] content) {
        Dt.d("BluetoothUtilImpl writeForSendDialFile type=" + mode + ",clockId=" + typeOfDial + ",address=" + address + ",num=" + length);
        // Modes 3, 5, 6 and 8 pass 2 as the first argument. Modes 4 and 7 pass content.length + 7,
        // so 100 bytes give 107, and they need content to be non-null. Any other mode sends
        // nothing.
        if (mode == 3) {
            sendCommandBig(CommandBytes.buildDialFileCommand(2, mode, typeOfDial, address, length, content));
        } else if (mode == 4) {
            sendCommandBig(CommandBytes.buildDialFileCommand(content.length + 7, mode, typeOfDial, address, length, content));
        } else if (mode == 5) {
            sendCommandBig(CommandBytes.buildDialFileCommand(2, mode, typeOfDial, address, length, content));
        } else if (mode == 6) {
            sendCommandBig(CommandBytes.buildDialFileCommand(2, mode, typeOfDial, address, length, content));
        } else if (mode == 7) {
            sendCommandBig(CommandBytes.buildDialFileCommand(content.length + 7, mode, typeOfDial, address, length, content));
        } else if (mode == 8) {
            sendCommandBig(CommandBytes.buildDialFileCommand(2, mode, typeOfDial, address, length, content));
        }
    }

    @Override
    public void sendDialInfo(int messageId, int mobileOS, int typeOfDevice, int totalNumber, byte[] data) {
        // Message 0 uses the fixed lengths 13 and 5. Message 1 derives them from data, so 20 bytes
        // give 31 and 23. Every other id uses 10 and 2.
        if (messageId == 0) {
            sendCommand(CommandBytes.buildDialCommand(13, 5, messageId, mobileOS, typeOfDevice, totalNumber, data));
        } else if (messageId == 1) {
            sendCommand(CommandBytes.buildDialCommand(data.length + 11, data.length + 3, messageId, mobileOS, typeOfDevice, totalNumber, data));
        } else {
            sendCommand(CommandBytes.buildDialCommand(10, 2, messageId, mobileOS, typeOfDevice, totalNumber, data));
        }
    }

    @Override
    public void pairBluetooth(BluetoothDevice device) {
        // Only logs the device address and bond state; no pairing is started here.
        LogWriter.getInstance().queueEvent("data****", "pairBluetooth other getRemoteDevice = " + device.getAddress() + ", getBondState=" + device.getBondState());
    }

}
