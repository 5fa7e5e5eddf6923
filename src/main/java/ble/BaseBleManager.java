/*
 * Manages one BLE watch link: it reassembles the watch's byte stream into packets, sends queued
 * commands and forwards decoded results to the app's data holders and storage. All receive, send
 * and read work runs as messages on one HandlerThread, so those steps never overlap. Incoming
 * chunks are appended to a shared buffer and cut into packets that start with 0xAA and carry an
 * 8-byte header, and each packet goes to DataParser. After each buffer is fully drained, syncNext
 * requests the next entry of the index list. The thread must be started with startAnalysisThread
 * before initHandler builds the handler on its looper. The DataCallback overrides map parsed
 * results onto LiveData, view models and saved records.
 */
package ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.lifecycle.Observer;

import com.haibin.calendarview.Calendar;
import com.hjq.permissions.XXPermissions;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.norsavo.blewatch.base.Model.BatteryModel;
import com.norsavo.blewatch.base.Model.BleStepModel;
import com.norsavo.blewatch.base.Service.BleService;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.ThreadPoolUtil;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.SaveDataUtil;
import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData;
import com.norsavo.blewatch.base.db.dbModel.BloodOxygenData;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData;
import com.norsavo.blewatch.base.db.dbModel.EcgData;
import com.norsavo.blewatch.base.db.dbModel.HeartData;
import com.norsavo.blewatch.base.db.dbModel.ScheduleData;
import com.norsavo.blewatch.base.db.dbModel.SleepData;
import com.norsavo.blewatch.base.db.dbModel.SportData;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.db.dbModel.StepData;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.sdk.BatteryStatus;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.CameraAction;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.FindAction;
import com.norsavo.blewatch.base.sdk.MusicAction;
import com.norsavo.blewatch.base.sdk.ProgressHudModel;
import com.norsavo.blewatch.base.sdk.SdkClient;
import com.norsavo.blewatch.base.vm.SportDataVm;
import com.norsavo.blewatch.base.vm.SportSyncVm;

import transfer.DataTransfer;
import transfer.DataType;
import transfer.AppSettings;
import common.PreferenceUtil;
import util.HexUtil;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import Weldalor.CommandConfig;
import Weldalor.ReportMode;
import Weldalor.SyncType;
import Weldalor.SportSyncCommand;
import ota.OtaDataVm;
import ota.DeviceState;
import dial.BleDialSender;
import health.FemaleHealthyHelper;
import health.OrderFrom;
import ui.SyncEvent;

import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses supply connecting, disconnecting, pairing, firmware-version saving and the reaction
 * to Bluetooth turning off. The shared packet, queue and sync state lives here.
 */
public abstract class BaseBleManager implements DataCallback {
    /**
     * Handler message types
     */
    public static final int MSG_RECV_DATA = 0x0100;
    /**
     * Each handled send writes the head of sendQueue and posts this code again until the queue is
     * empty.
     */
    public static final int MSG_SEND_DATA = 0x0101;
    public static final int MSG_READ_DEVICE = 0x0102;
    /**
     * Starts a full settings-and-data sync on the handler thread. Pending duplicates are dropped
     * when it is handled.
     */
    public static final int MSG_SYNC_SPORT = 0x0103;
    /**
     * Posted 2000 ms after a step-sync command is written. When it is handled, syncing is cleared.
     */
    public static final int MSG_SYNC_STEP_TIMEOUT = 0x0104;
    public final String tag = this.getClass().getSimpleName();// log tag
    public final long readInterval = 5 * 1000;
    public final long timeout = 30 * 1000;
    public Context context;
    /**
     * Set true when a sync starts or a non-empty index list arrives. It is cleared when syncNext
     * runs past the list or when the step-sync timeout fires.
     */
    public boolean syncing = false;
    public RxBleDevice rxBleDevice;
    /**
     * Entries of the device data-sync list, requested one by one. Null means no list is pending,
     * and onSyncIndexData accepts a new list only while this is null.
     */
    public ArrayList<Integer> indexData;
    /**
     * Position in indexData of the entry syncNext will request next.
     */
    public int syncIndex = 0;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic writeCharacteristic; // the attr writing the data
    /**
     * Holds 204800 bytes. Chunks are appended at recvLength, and a chunk that does not fit makes
     * handleRecvMessage reset the whole parse state.
     */
    public byte[] recvBuffer = new byte[1024 * 200]; // receiving data cache
    public int recvLength = 0; // the length of receiving Data
    /**
     * Header fields of the packet being assembled. They are kept between calls so phase 2 can
     * finish a payload that arrives in later chunks.
     */
    public int pkgType, dataLength, time;
    /**
     * Parser state: 0 scans for the 0xAA start byte, 1 waits for the 8 header bytes, 2 waits for
     * dataLength payload bytes.
     */
    public int phase = 0;
    /**
     * The head entry is removed only after a successful write, so a failed write leaves it queued
     * for the next MSG_SEND_DATA.
     */
    public Queue<byte[]> sendQueue = new LinkedBlockingQueue<>(); // the queue storing sending message
    /**
     * Cleared here when the queue runs empty or a write throws.
     */
    public boolean sending;
    public Observable<RxBleConnection> connectionObservable;
    /**
     * Collects the read and write subscriptions made through connectionObservable, and
     * disconnectRxBle clears it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public HandlerThread analysisThread;
    public Handler handler;
    /**
     * Emits true each time disconnectRxBle runs.
     */
    public PublishSubject<Boolean> disconnectSubject = PublishSubject.create();
    /**
     * observeBleStatus reacts to adapter state changes only while this is non-null.
     */
    public StatusCallback bluetoothState;

    public BaseBleManager() {
        super();
    }

    /**
     * Turn off Bluetooth connection
     */
    public void disconnectRxBle() {
        // With these cleared, sendCommandBig returns at its null check until a new connection sets
        // them again.
        writeCharacteristic = null;
        connectionObservable = null;
        if (disposables != null) {
            Dt.d(tag + " disconnectRxBle() 断开连接 entry.");
            // Each step has its own try, so a failing clear() still lets the disconnect signal be
            // emitted.
            try {
                disposables.clear();
            } catch (Exception e) {
                Dt.e(tag +" disconnectRxBle() Exception clear() e=" + e.getMessage());
            }
            try {
                disconnectSubject.onNext(true);
            } catch (Exception e) {
                Dt.e(tag +" disconnectRxBle() Exception onNext() e=" + e.getMessage());
            }
        }
    }

    /**
     * get Bluetooth status
     */
    public BleStatus getBleStatus() {
        Dt.d(tag + " getBleStatus() entry");
        // Reads the status kept in SportSyncVm, not any field of this class.
        return SportSyncVm.getBleStatus();
    }

    public void initHandler() {
        // Needs analysisThread started first, because getLooper() is taken from it. Every message
        // runs in turn on that single thread.
        handler = new Handler(analysisThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_RECV_DATA) {
                    /**
                     * 定义辅助方法 - 处理BLE设备发来的数据
                     */
                    handleRecvMessage(msg);
                } else if (msg.what == MSG_SEND_DATA) {
                    /**
                     * 定义辅助方法 - 发送数据到BLE设备
                     */
                    sendBleDataToDevice();
                } else if (msg.what == MSG_READ_DEVICE) {
                    /**
                     * 定义辅助方法 - 从BLE设备读取数据
                     */
                    readBleDataFromDevice();
                } else if (msg.what == SportSyncCommand.SYNC_SPORT_DATA_FROM_APP.getValue()) {
                    /**
                     * 是否满足循环读取多运动 :AA59
                     */
                    Dt.d(tag + " 是否满足循环读取多运动 :AA59" + " = " + false);
                } else if (msg.what == MSG_SYNC_SPORT) {
                    /**
                     * 同步传感器类型数据
                     */
                    removeMessages(msg.what);
                    syncDeviceDatas(); //sync device data
                } else if (msg.what == MSG_SYNC_STEP_TIMEOUT) {
                    // Also drops any other pending timeout before clearing syncing.
                    removeMessages(msg.what);
                    syncing = false;
                }
            }
        };
    }

    public void sendHandlerMessage(int type) {
        // Does nothing before initHandler, so calls made earlier are lost and not queued.
        if (handler != null) {
            handler.sendEmptyMessage(type);
        }
    }


    public void observeBleStatus() {
        // This subscription is not added to disposables, so disconnectRxBle leaves it running.
        BluetoothUtil.rxBleClient.observeStateChanges().subscribe(state -> {
            if (bluetoothState != null) {
                Dt.d(tag +" observeBleStatus() state: " + state);
                switch (state) {
                    // Both the disabled and the unavailable states go to the subclass hook. READY
                    // reconnects to the last device, if there is one, and other states are
                    // ignored.
                    case BLUETOOTH_NOT_ENABLED:
                    case BLUETOOTH_NOT_AVAILABLE:
                        onBluetoothUnavailable();
                        break;
                    case READY:
                        if (rxBleDevice != null) {
                            connectDevice(rxBleDevice);
                        }
                        break;
                }
            } else {
                Dt.d(tag +" observeBleStatus() iBluetoothState==null ");
            }
        }, throwable -> Dt.d(tag +" observeBleStatus() throwable: " + throwable));
    }

    public abstract void onBluetoothUnavailable();

    /**
     * recv the data from bluetooth
     */
    public synchronized void phaserRecvBuffer() {
        // Drops any bytes before the first 0xAA. For example, with recvLength 10 and 0xAA at index
        // 2, eight bytes move to the front and recvLength becomes 8. With no 0xAA, the whole
        // buffer is discarded.
        if (phase == 0) {//interface:initialization
            for (int i = 0; i < recvLength; i++) {
                if (recvBuffer[i] == (byte) 0xAA) {
                    System.arraycopy(recvBuffer, i, recvBuffer, 0, recvLength - i);
                    recvLength -= i;

                    phase = 1;//Receiving headers
                    break;
                }
            }
            if (phase == 0) {
                recvLength = 0;
            }
        }

        if (phase == 1) {//Judgling package is compeleted
            // Returns while still in phase 1, so the next appended chunk resumes at the header
            // check.
            if (recvLength < 8) {
                Dt.d(tag + " phaserRecvBuffer() ......");
                return;
            }
            // Header layout: byte 0 is 0xAA, byte 1 the type, bytes 2–3 the payload length (low
            // byte first) and bytes 4–7 the time (low byte first). For example, bytes 0x10, 0x01
            // give 16 + 256 = 272.
            pkgType = recvBuffer[1] & 0xFF;
            dataLength = ((recvBuffer[2] & 0xFF) + ((recvBuffer[3] & 0xFF) << 8));
            time = (recvBuffer[4] & 0xFF)
                    + ((recvBuffer[5] & 0xFF) << 8)
                    + ((recvBuffer[6] & 0xFF) << 16)
                    + ((recvBuffer[7] & 0xFF) << 24);
            // A zero-length packet goes back to phase 0 and skips the phase 2 block, so it is
            // never passed to DataParser.
            if (dataLength == 0) { //the package has no data
                phase = 0;
            } else {
                phase = 2;
            }

            // Strips the 8 header bytes. Since recvLength is at least 8 here, the copy length is
            // never negative.
            if (!copyBytes(recvBuffer, 8, recvBuffer, 0, recvLength - 8)) {
                return;
            }
            recvLength -= 8;
        }
        if (phase == 2) {//the receiving data of package
            Dt.d(tag + " phaserRecvBuffer() pkg_type = " + pkgType + "recvLenght="
                            + recvLength + " dataLength=" + dataLength + " time = " + time);
            // The header is already stripped and phase stays 2, so the next chunk continues this
            // payload.
            if (recvLength < dataLength) {
                Dt.d(tag + " phaserRecvBuffer() ------");
                return;
            }

            // Copies out exactly one payload and shifts any following bytes to the front for the
            // next packet.
            byte[] data = new byte[dataLength];
            System.arraycopy(recvBuffer, 0, data, 0, dataLength);
            System.arraycopy(recvBuffer, dataLength, recvBuffer, 0, recvLength - dataLength);
            recvLength -= dataLength;
            phase = 0;

            // The last argument is true only when no bytes follow this packet in the buffer.
            DataParser.getInstance().parse(pkgType, data, time, recvLength <= 0);
        }
        // Leftover bytes are reparsed through a fresh message with a null obj, so each message
        // handles one packet. With nothing left, the state resets and the next sync entry is
        // requested.
        if (recvLength > 0 && handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_RECV_DATA;
            msg.obj = null;
            handler.sendMessage(msg);
        } else {
            Dt.d(tag + " phaserRecvBuffer() //////");
            this.recvLength = 0;
            this.phase = 0;
            this.dataLength = 0;
            syncNext();
        }
    }

    /**
     * To read BLE device communication data
     */
    public final void readBleDataFromDevice() {
        // If no non-null read result arrives, MSG_READ_DEVICE is posted again at once with no
        // delay, including when the device is not connected.
        boolean bRead = false;
        try {
            if (rxBleDevice != null) {
                if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
                    // blockingGet holds the handler thread until the read finishes or fails, and a
                    // failure lands in the catch below.
                    byte[] data = connectionObservable
                            .firstOrError()
                            .doOnSubscribe(disposable -> disposables.add(disposable))
                            .flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(
                                    UUID.fromString(BleConstants.UUID_2AE2)))
                            .blockingGet();
                    if (data != null) {
                        if (data.length >= 0) {
                            bRead = true;
                            // Short notifications are parsed at once, and everything else is
                            // queued for reassembly.
                            readDeviceDatas(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Dt.d(tag + " readBleDataFromDevice() e: " + e.getMessage());
        }

        try {
            if (!bRead) {
                sendHandlerMessage(MSG_READ_DEVICE);
            }
        } catch (Exception e) {
            Dt.e(e.getMessage());
        }
    }

    public void sendBleDataToDevice() {
        if (sendQueue == null) {
            return;
        }
        if (rxBleDevice == null) {
            return;
        }
        // peek, not poll: the command stays queued until its write succeeds.
        byte[] data = sendQueue.peek();
        if (data == null) {
            Dt.d(tag + " sendBleDataToDevice() 数据队列已经清空，数据发送完毕");
            sending = false;
            return;
        }
        Dt.d(tag + " sendBleDataToDevice() 蓝牙发送数据 " +
                "writeDataToBLEDevice address = " + rxBleDevice.getBluetoothDevice().getAddress());
        // On the return paths below, no new MSG_SEND_DATA is posted, so draining pauses until
        // something posts it again.
        try {
            if (rxBleDevice != null) {
                if (rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
                    byte[] recvData = connectionObservable
                            .firstOrError()
                            .doOnSubscribe(disposable -> disposables.add(disposable))
                            .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(
                                    UUID.fromString(BleConstants.UUID_2AE0), data))
                            .blockingGet();
                    if (recvData == null) {
                        return;
                    }
                    if (recvData.length <= 0) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            // The command stays at the head of the queue, and sending is cleared so callers can
            // start a new send.
            sending = false;
            e.printStackTrace();
            Dt.d(tag + " sendBleDataToDevice() e = " + e.getMessage());
            return;
        }
        // Byte 1 of a command is its type. A step-sync command (type text "0x32") also arms the
        // 2000 ms timeout that clears syncing.
        String sType = HexUtil.byteToHex(data[1]);
        Dt.d(tag + " sendBleDataToDevice() 蓝牙发送成功: " + "type = " + sType);
        if ("0x32".equals(sType)) {//SYNC_STEP_DATA
            Dt.d(tag + " sendBleDataToDevice() 蓝牙发送成功: "
                    + "type = " + sType + ", " + "SYNC_STEP_DATA");
            handler.sendEmptyMessageDelayed(MSG_SYNC_STEP_TIMEOUT, 2000);

        }

        // Removes the written command and posts a new message, so each write is its own handler
        // message.
        sendQueue.poll();
        sendHandlerMessage(MSG_SEND_DATA);
    }

    public void startAnalysisThread() {
        // Must run before initHandler, whose Handler is bound to this thread's looper.
        analysisThread = new HandlerThread("analysis-thread");
        analysisThread.start();
    }

    public void syncDeviceDatas() {
        Dt.d(tag + " syncDeviceDatas() entry,thread=" + Thread.currentThread().getName());
        // Settings are pushed on a pool thread in the chained order shown. updateSyncData runs on
        // the current thread without waiting for them.
        syncing = true;
        ThreadPoolUtil.INSTANCE.execRunnable(() -> {
            AutoMeasureData autoMeasureData = LoadDataUtil.newInstance().getAutoMeasureData();
            Weather weather = LoadDataUtil.newInstance().getWeather(
                    PreferenceUtil.getInstance().getCity(context));
            Calendar selectedCalendar = FemaleHealthyHelper.INSTANCE.today();
            UserModel userModel = LoadDataUtil.newInstance().getUserInfo(
                    PreferenceUtil.getInstance().getUserId(context));
            DataClient.Companion.getInstance()
                    .syncSetTime()
                    .syncSetTimeStyle()
                    .syncSetLanguage()
                    .syncSetAuto(autoMeasureData)
                    .syncSetUnit(userModel)
                    .syncSetUserInfo(userModel)
                    .syncSetWeather(weather)
                    .syncFemaleHealthy(userModel, selectedCalendar);
        });

        syncing = true;

        DataClient.getInstance().updateSyncData();
    }

    /**
     * Each call requests entry syncIndex and then advances it. For indexData [3, 7], the first
     * call sends 3, the second sends 7, and the third clears the list and syncing.
     * phaserRecvBuffer calls it whenever the receive buffer is empty.
     */
    public void syncNext() {
        Dt.d(tag + " syncSportDataByOrder() indexData = " + indexData);
        if (indexData != null && syncIndex != indexData.size()) {
            synSmartDeviceData(syncIndex);
            syncIndex++;
        } else {
            syncing = false;
            indexData = null;
            syncIndex = 0;
        }
    }

    public abstract void connectDevice(RxBleDevice device);

    public abstract void disconnectDevice();

    @Override
    public void onMusicControl(int state, int vol) {
        Dt.d(this.getClass().getSimpleName() + " onMusicControl() entry, cmd=" + state + ", voiceValue=" + vol);
        // Codes 0–4 map to pause, play, previous, next and volume. Any other value is ignored.
        if (state == 0) {
            // music pause
            DataTransfer.Companion.getMusicLiveData().postValue(MusicAction.PAUSE);
        } else if (state == 1) {
            // music play
            DataTransfer.Companion.getMusicLiveData().postValue(MusicAction.PLAY);
        } else if (state == 2) {
            // last music
            DataTransfer.Companion.getMusicLiveData().postValue(MusicAction.LAST);
        } else if (state == 3) {
            // next music
            DataTransfer.Companion.getMusicLiveData().postValue(MusicAction.NEXT);
        } else if (state == 4) {
            // change voice
            DataTransfer.Companion.getMusicLiveData().postValue(MusicAction.VOLUME.setVol(vol));
        }
    }

    /**
     * handle received data
     */
    public void handleRecvMessage(Message msg) {
        // obj is null for the reparse messages posted by phaserRecvBuffer, so nothing is appended
        // and only the remaining bytes are parsed.
        byte[] data = (byte[]) msg.obj;
        if (data != null) {
            if (data.length != 0) {
                try {
                    // arraycopy throws when the chunk exceeds the buffer's free space. The chunk
                    // is then dropped and the whole parse state is reset.
                    System.arraycopy(data, 0, recvBuffer, recvLength, data.length);
                    recvLength += data.length;
                } catch (Exception e) {
                    e.printStackTrace();
                    recvLength = 0;
                    phase = 0;
                    dataLength = 0;
                }
            }
        }
        phaserRecvBuffer();
    }

    public final void readDeviceDatas(byte[] data) {
        if (data.length != 0) {
            Dt.d(tag + " readDeviceDatas() 读取到的蓝牙通知信息:" +  HexUtil.toHexString(data));
            // 8-byte messages whose type byte is 0x55 or 0x56 skip reassembly and go straight to
            // parseNotify.
            if (data.length == 8 && ((data[1] & 0xFF) == 0x56 || (data[1] & 0xFF) == 0x55)) {
                DataParser.getInstance().parseNotify(data);
                return;
            }
            if (data.length > 0 && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_RECV_DATA;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * sync single sport data
     *
     * @param order this order data come from
     * @param type sport mode
     * @param status sport status
     */
    @Override
    public void onSyncSport(OrderFrom order, int type, int status) {
        Dt.d(tag + " onSyncSport() type = " + type + ", status = " + status);

        // Runs before setDevStatusType stores the new status, so the pause check in
        // operTimeSyncData compares against the previous status.
        operTimeSyncData(status);
        SportSyncVm.setDevStatusType(order, SyncType.getType(type),
                DeviceState.getStatus(status));
    }

    /**
     * sync single sport data
     */
    @Override
    public void onSyncSportMoving(OrderFrom order, int type, int status) {
        // Acts only on MOVING while the app status is still UNKNOW. Every other combination is
        // ignored.
        if (DeviceState.getStatus(status).getValue() == DeviceState.MOVING.getValue() &&
                SportSyncVm.getDevSportStatus() == DeviceState.UNKNOW) {
            operTimeSyncData(status);
            SportSyncVm.setDevStatusType(order, SyncType.getType(type),
                    DeviceState.getStatus(status));
        } else {
            if (DeviceState.getStatus(status).getValue() == DeviceState.NO_MOVING.getValue()) { // 运动状态容错：APP未同步到运动状态（UNKNOW），直接收到了未运动
                // ignore
            }
        }
    }

    /**
     * sync data every time during syncing exercise data
     */
    public void operTimeSyncData(int status) {
        // Applies only while the stored status is below END. START, RECOVER and MOVING post the
        // delayed sync message, and PASUE starts a match only when it differs from the stored
        // status.
        if (SportSyncVm.getDevSportStatus().getValue()
                < DeviceState.END.getValue()) {
            Message msg = obtainSyncMessage(status);
            if (status == DeviceState.START.getValue() || //运动开始
                    status == DeviceState.RECOVER.getValue() || //运动继续
                    status == DeviceState.MOVING.getValue()) { //运动中
                Dt.d(tag + " operTimeSyncData() status = " + status + ", " + SportSyncVm.getDevSportStatus().getValue());
                if (handler != null) {
                    handler.sendMessageDelayed(msg, CommandConfig.getTIMEOUT());
                }
            } else if (status == DeviceState.PASUE.getValue()) { //暂停
                boolean isNewStatus = SportSyncVm.getDevSportStatus().getValue() != status;
                Dt.d(tag + " operTimeSyncData() status= " + status
                        + ", newStatus = " + isNewStatus);
                if (isNewStatus) {
                    DataClient.getInstance().matchAppSyncWatchData();
                }
            }
        }
    }

    public final Message obtainSyncMessage(int status) {
        // Besides building the message, it records the current time as the last sync time in
        // SportSyncVm.
        Message msg = Message.obtain();
        msg.what = SportSyncCommand.SYNC_SPORT_DATA_FROM_APP.getValue();
        msg.arg1 = status;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        SportSyncVm.setSyncTime(calendar.getTimeInMillis());
        return msg;
    }

    /**
     * crawl health data
     *
     * @param type index into indexData
     */
    public void synSmartDeviceData(final int type) {
        Dt.d(tag + " synSmartDeviceData() entry. dataType=" + type);
        // type is a position in indexData, not a data type. Positions out of range are ignored,
        // and the command is sent only while the watch is connected.
        if (indexData != null) {
            int size = indexData.size();
            if (type < 0 || type >= size){
                return;
            }
            int realType = indexData.get(type);
            if (SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED) {
                WriteOrder.Factory.getInstance(context).sendSmartDeviceData(realType);
            }
        }
    }

    @Override
    public void onSyncState(int progress, int state) {
        // Posted as a LiveData value, so it can be called from any thread.
        DataTransfer.Companion.getSyncLiveData().postValue(new SyncEvent(progress, state));
    }

    @Override
    public void onCamera(int state) {
        boolean sdk = AppSettings.INSTANCE.getSdkMode();
        boolean forehead = OtaDataVm.INSTANCE.isShowingPage();
        Dt.d(tag + " onCamera() 收到相机数据, sdk=" + sdk + ", forehead=" + forehead);
        // Ignored unless the tracked page is showing. In SDK mode the camera switch counts as on,
        // and otherwise a stored config is required.
        if (!forehead) {
            return;
        }
        if (sdk) {
            postCameraAction(state, checkCameraPermission(), true);
        } else {
            SportWatchAppFunctionConfigDTO config = LoadDataUtil.newInstance()
                    .getSportConfig(PreferenceUtil.getInstance().getUserId(context));
            if (config == null) {
                return;
            }
            boolean grant = checkCameraPermission();
            boolean isCameraSwitch = config.cameraSwitch;
            Dt.d(tag + " onCamera() cameraSwitch = " + isCameraSwitch + "," +
                    "flag = " + state + ", isGrant = " + grant + ", isshow="
                    + ProgressHudModel.newInstance().isShow() + ","
                    + "isForehead=" + OtaDataVm.INSTANCE.isShowingPage());
            postCameraAction(state, grant, isCameraSwitch);
        }
    }

    @Override
    public void onUnused(int state) {

    }

    /**
     * check camera permission
     *
     * @return whether the needed permissions are granted
     */
    public final boolean checkCameraPermission() {
        Activity activity = SdkClient.INSTANCE.getActivity();
        boolean grant = false;
        if (activity != null) {
            String [] permissions = new String [] { "android.permission.CAMERA" };
            int androidAPI = Build.VERSION.SDK_INT;
            // Below Android Q, storage write permission is required too, and
            // XXPermissions.isGranted checks that all listed permissions are granted.
            if (androidAPI < Build.VERSION_CODES.Q) {
                Dt.d("requestCamearPermission onGranted check<Q");
                permissions = new String [] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };
            }
            grant = XXPermissions.isGranted(SdkClient.INSTANCE.getActivity(), permissions);
        }
        return grant;
    }

    /**
     * post camera command
     *
     * @param state wristband interactive signal
     * @param grant if the permission is allowed
     * @param isCameraSwitch if app allows this function
     */
    public final void postCameraAction(int state, boolean grant, boolean isCameraSwitch) {
        // Acts only if the switch is on, no progress HUD is shown, the page is showing and
        // permission is granted. State 1 opens, 0 closes, and any other value shoots.
        if (isCameraSwitch) {
            if (!ProgressHudModel.newInstance().isShow() &&
                    OtaDataVm.INSTANCE.isShowingPage() && grant) {
                if (state == 1) {
                    Dt.d(tag + " onCamera() cameraSwitch postValue = OPEN");
                    DataTransfer.getInstance().setCamera(CameraAction.OPEN);
                } else if (state == 0) {
                    Dt.d(tag + " onCamera() cameraSwitch postValue = CLOSE");
                    DataTransfer.getInstance().setCamera(CameraAction.CLOSE);
                } else {
                    Dt.d(tag + " onCamera() cameraSwitch postValue = SHOOT");
                    DataTransfer.getInstance().setCamera(CameraAction.SHOOT);
                }
            }
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onSteps(ArrayList<StepData> stepData) {
        // Steps, ECG, sleep, blood pressure and body heat are saved before being published. Heart
        // rate, blood oxygen, step details and sport lists are only published.
        SaveDataUtil.newInstance().saveData(stepData);
        DataTransfer.getInstance().setData(DataType.STEPS, stepData);
    }

    @Override
    public void onStepDetails(ArrayList<BleStepModel> stepData) {
        DataTransfer.getInstance().setData(DataType.STEP_DETAILS, stepData);
    }

    @Override
    public void onEcg(CopyOnWriteArrayList<EcgData> ecgData) {
        SaveDataUtil.newInstance().saveData(ecgData);
        DataTransfer.getInstance().setData(DataType.ECG, ecgData);
    }

    @Override
    public void onSleepData(ArrayList<SleepData> sleepData) {
        SaveDataUtil.newInstance().saveData(sleepData);
        DataTransfer.getInstance().setData(DataType.SLEEP, sleepData);
    }

    @Override
    public void onHeartRate(ArrayList<HeartData> heartRateData) {
        DataTransfer.getInstance().setData(DataType.HEART_RATE, heartRateData);
    }

    @Override
    public void onBloodPressure(CopyOnWriteArrayList<BloodPressureData> bloodPressureData) {
        SaveDataUtil.newInstance().saveData(bloodPressureData);
        DataTransfer.getInstance().setData(DataType.BLOOD_PRESS, bloodPressureData);
    }

    @Override
    public void onBloodOxygen(ArrayList<BloodOxygenData> bloodOxygenData) {
        DataTransfer.getInstance().setData(DataType.BLOOD_OXYGEN, bloodOxygenData);
    }

    @Override
    public void onBodyHeat(ArrayList<BodyHeatData> bodyHeatData) {
        SaveDataUtil.newInstance().saveData(bodyHeatData);
        DataTransfer.getInstance().setData(DataType.BODY_HEAT, bodyHeatData);
    }

    @Override
    public void onSport(ArrayList<SportData> sportData) {
        DataTransfer.getInstance().setData(DataType.SPORT, sportData);
    }

    @Override
    public void onSchedule(ArrayList<ScheduleData> list) {
        // Null or empty schedule lists are not published.
        if (list == null){
            return;
        }
        if (list.size() == 0){
            return;
        }
        DataTransfer.getInstance().setData(DataType.SCHEDULE, list);
    }

    @Override
    public void onSyncIndexData(String tag, ArrayList<Integer> data) {
        // A list arriving while another is pending is ignored. An empty list leaves indexData null
        // and syncing unchanged.
        if (indexData == null) {
            indexData = data;
            if (data.size() > 0) {
                syncing = true;
            } else {
                indexData = null;
            }
        }
    }

    @Override
    public void findPhone(int op) {
        Observer<FindAction> observer = DataTransfer.Companion.getFindObserver();
        Dt.d(tag + " findPhone() entry.flag=" + op);
        // The observer is called directly on the current thread, not through LiveData. Flag 1
        // rings and any other value stops.
        if (observer != null) {
            if (op == 1) {
                observer.onChanged(FindAction.FIND);
                Dt.d(tag + " findPhone() 手机响铃 FIND");
            } else {
                observer.onChanged(FindAction.STOP);
                Dt.d(tag + " findPhone() 手机响铃关闭 STOP");
            }
        }
    }

    @Override
    public void pairBluetooth(String address) {
        Dt.d(tag + " pairBluetooth() mac = " + address);
        // The all-zero address is skipped. getRemoteDevice throws IllegalArgumentException for a
        // malformed address, which is only logged.
        if (!address.equals("00:00:00:00:00:00")) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                pairBluetooth(device);
            } catch (IllegalArgumentException e) {
                Dt.d(tag + " pairBluetooth() = " + e.getMessage());
            } catch(Exception e) {
                Dt.d(tag + " pairBluetooth() = " + e.getMessage());
            }
        }
    }

    public abstract void pairBluetooth(BluetoothDevice device);

    /**
     * The watch's Bluetooth mark, which a JieLi watch switches on.
     */
    public void switchBtMark(int mark) {
        DataTransfer.Companion.getBtMarkLiveData().postValue(mark);
    }

    @Override
    public void updateBattery(int... values) {
        if (values != null) {
            // Needs exactly two values, status then level. Status 0 means not charging, 1 means
            // charging, and any other status is ignored.
            if (values.length == 2) {
                int status = values[0];
                int battery = values[1];
                Dt.d(tag + " updateBattery() status=" + status + ", battery=" + battery);
                if (status == 0) {
                    OtaDataVm.INSTANCE.getBatteryLive().postValue(new BatteryModel(BatteryStatus.UN_CHARGE,
                            OtaDataVm.INSTANCE.formatBattery(battery)));
                } else if (status == 1) {
                    OtaDataVm.INSTANCE.getBatteryLive().postValue(new BatteryModel(BatteryStatus.ON_CHARGE,
                            OtaDataVm.INSTANCE.formatBattery(battery)));
                }
            }
        }
    }

    @Override
    public void updateUserInfo(final UserModel userModel) {
        Dt.d(tag + " updateUserInfo() userModel=" + userModel);
        DataTransfer.Companion.getUserLiveData().postValue(userModel);
    }

    public abstract void saveFirmwareVersion(String version);

    @Override
    public void setVersion(String version) {
        saveFirmwareVersion(version);
    }

    @Override
    public void setRefresh(boolean refresh) {
        DataTransfer.Companion.getScheduleNotifyLiveData().postValue(refresh);
    }

    @Override
    public void updateSportUI(int... values) {
        if (values != null) {
            if (values.length >= 2) {
                int type = values[0];
                int status = values[1];
                Dt.d(tag + " updateSportUI() type = " + type + ", status = " + status);
                // An optional third value gives the report mode. Two values set type and status
                // only, and fewer are ignored.
                if (values.length == 3) {
                    SportSyncVm.setDevStatusType(OrderFrom.ORDER_FROM_WATCH,
                            SyncType.getType(type),
                            DeviceState.getStatus(status),
                            ReportMode.get(values[2]));
                } else {
                    SportSyncVm.setDevStatusType(OrderFrom.ORDER_FROM_WATCH,
                            SyncType.getType(type),
                            DeviceState.getStatus(status));
                }
            }
        }
    }

    @Override
    public void sendDialMtk(int command, int resource) {
        Dt.d(tag + " sendDialMtk() command=" + command + ", page=" + resource);
        BleService.LocalBinder service = DataTransfer.Companion.getBleService();
        // The dial state changes only when both the binder and its service exist.
        if (service != null) {
            if (service.getService() != null) {
                BleDialSender.getInstance().updateDialState(command, resource);
            } else {
                Dt.d(tag + " sendDialMtk() bleService==null");
            }
        } else {
            Dt.d(tag + " sendDialMtk() binder==null");
        }
    }

    @Override
    public void sendBackgroundMTK(int command) {
        Dt.d(tag + " sendBackgroundMTK() command=" + command);
        BleService.LocalBinder service = DataTransfer.Companion.getBleService();
        if (service != null) {
            if (service.getService() != null) {
                BleDialSender.getInstance().updateBackgroundState(command);
            } else {
                Dt.d(tag + " sendBackgroundMTK() bleService==null");
            }
        } else {
            Dt.d(tag + " sendBackgroundMTK() binder==null");
        }
    }

    @Override
    public void onSportData(SportData data) {
        if (data != null) {
            // Records with a sport time of zero or less are not posted.
            if (data.sportTime > 0) {
                SportDataVm.postSportData(data);
            }
        }
    }

    /**
     * end is passed to arraycopy as a count of bytes, not an end index. Out-of-bounds copies
     * return false instead of throwing.
     */
    public boolean copyBytes(byte[] sourceByte, int start, byte[] temByte, int start2, int end) {
        boolean result = true;
        try {
            System.arraycopy(sourceByte, start, temByte, start2, end);
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            arrayIndexOutOfBoundsException.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * synchronized, so concurrent callers write one at a time. It blocks until the write finishes,
     * and failures are only logged, with no retry or queueing.
     */
    synchronized public void sendCommandBig(byte[] data) {
        if (data == null ||
                connectionObservable == null ||
                writeCharacteristic == null){
            Dt.d(tag + " sendCommandBig() null");
            return;
        }
        Dt.d(tag + " sendCommandBig() , " +
                "长度=" + data.length + ",data=" + HexUtil.toHexString(data) +
                ",thread = " + Thread.currentThread().getName());
        try {
            byte[] recvData = connectionObservable
                    .firstOrError()
                    .flatMap(rxBleConnection ->
                            rxBleConnection.writeCharacteristic(writeCharacteristic, data))
                    .doOnError(throwable -> Dt.d(
                            tag + " sendCommandBig() writeCharacteristic datas != null throwable:" +
                                    throwable))

                    .blockingGet();

            if (recvData != null) {
                if (recvData.length >= 0) {
                    Dt.d(
                            tag + " sendCommandBig() writeCharacteristic datas != null send:" +
                                    recvData.length);
                }
            }
        } catch (Exception e) {
            Dt.d(tag + " sendCommandBig() writeCharacteristic e:" + e.getMessage());
        }
    }
}
