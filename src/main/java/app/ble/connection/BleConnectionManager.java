/*
 * Keeps one shared manager that finds a watch by address, connects to it, turns on notifications
 * and sends it byte commands one at a time. A scan result whose address matches deviceAddress
 * stops the scan and calls connect. connect runs the connect call on a worker thread with
 * gattCallback, which moves connectionState between disconnected, connecting and connected and
 * reports each change to connectionListener. After connecting, NotifyParser callbacks are attached
 * to two characteristics. Commands go through the static CommandQueue, which hands each one back
 * to executeCommand for the write, so getInstance must run before sendCommand or disconnect.
 */
package app.ble.connection;

import util.HexUtil;
import app.ble.sdk.core.BleService;
import app.ble.sdk.core.command.Command;
import app.ble.sdk.core.gatt.CharacteristicWriter;
import app.ble.sdk.core.gatt.DeviceConnection;
import app.ble.sdk.core.gatt.DeviceRegistry;
import app.ble.sdk.core.callback.ConnectionCallback;
import app.ble.sdk.core.callback.NotifyCallback;
import app.ble.sdk.core.callback.ScanCallback;
import app.ble.sdk.core.model.BleDevice;
import app.ble.sdk.core.state.StateInfo;
import app.ble.sdk.core.scan.ScanManager;
import app.ble.sdk.core.queue.CommandQueue;
import app.ble.sdk.core.queue.CommandQueue.CommandHandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionStatusListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BleConnectionManager implements CommandHandler {

    // 传递过来的地址
    public String deviceAddress;

    /**
     * Set once by getInstance with double-checked locking; the queue below is built around it, so
     * the queue calls back into this object's executeCommand.
     */
    public static BleConnectionManager instance;
    public static CommandQueue commandQueue;

    // 记录 此时连接的状态 （ 0 未连接 , 1 正在连接 , 2 已连接 ）
    public final AtomicInteger connectionState = new AtomicInteger(BleConnectionStatusListener.DISCONNECTED);

    // 存放匹配到地址的设备
    public Map<String, BleDevice> deviceMap = new HashMap<>();

    public BleDevice connectedDevice; // 连接的设备 （ Map 中的设备 ）

    // 连接状态的回调
    public BleConnectionListener connectionListener;

    // 通话的回调
    public BleCallListener callListener;

    // 相机状态的回调
    public CameraStatusListener cameraListener;

    // 音乐播放器的回调
    public MusicPlayerStatusListener musicListener;

    // 免扰模式的回调
    public DisturbModeListener disturbListener;

    public FindPhoneListener findPhoneListener;

    /**
     * Created by connect when null or shut down, and shut down and cleared by onConnected, so each
     * attempt after a successful connection gets a fresh pool.
     */
    public ExecutorService executor;

    // 连接线程处理
    public Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread; gattCallback receives every connection event for
            // connectedDevice, which the scan callback sets before calling connect.
            BleService.Holder.INSTANCE.connectDevice(connectedDevice, gattCallback);
        }
    };

    // 设备状态的更新
    public ConnectionCallback gattCallback = new ConnectionCallback() {

        // client 状态的转变
        @Override
        public void onStateChanged(BleDevice device, StateInfo stateInfo) {
            // Any reported state change is treated as a drop to disconnected, whatever stateInfo
            // holds.
            connectionState.set(BleConnectionStatusListener.DISCONNECTED);
            connectionListener.onConnectionStateChange(connectionState.get());
        }

        // 设备 GATT 连接已连接
        @Override
        public void onConnected(BleDevice device, BluetoothGatt gatt, int status) {

            // ❗❗❗ 连接成功了  ❗❗❗
            connectionState.set(BleConnectionStatusListener.CONNECTED);

            // 关闭 线程池
            if (executor != null && !executor.isShutdown()) {
                // The pool only served the connect attempt; once connected it is released, and
                // connect creates a new one on the next attempt.
                executor.shutdown();
                executor = null;
            }

            // The GATT object is reached through the registry; a missing registry or connection
            // leaves btGatt null and skips the MTU request, while notification setup below still
            // runs.
            DeviceRegistry registry = BleService.Holder.INSTANCE.deviceRegistry;
            DeviceConnection connection = null;
            if (registry != null) {
                connection = registry.find(device);
            }
            BluetoothGatt btGatt = null;
            if (connection != null) {
                btGatt = connection.bluetoothGatt;
            }

            // 发送新的 MTU 大小
            if (btGatt != null) {
                // Asks for a 250-byte MTU; the result arrives asynchronously, not from this call.
                btGatt.requestMtu(250);
            }

            // Spaces the MTU request and the two notification setups 500 ms apart; these sleeps
            // hold the callback thread for about one second before CONNECTED is reported.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 通知 打开接收通知的广播
            enableNotify(BleConnectionManager.this, device, "00001214-bda5-4672-84ff-ab1f98e349b6");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            enableNotify(BleConnectionManager.this, device, "00001216-bda5-4672-84ff-ab1f98e349b6");

            // Listeners hear CONNECTED only after both notification setups have started, although
            // connectionState already reads CONNECTED from the start of this method, so the scan
            // callback stops scanning from then on.
            connectionListener.onConnectionStateChange(connectionState.get());
        }

        // client 连接断开
        @Override
        public void onDisconnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status) {
            connectionState.set(BleConnectionStatusListener.DISCONNECTED);
            connectionListener.onConnectionStateChange(connectionState.get());
        }

        // 正在连接
        @Override
        public void onConnecting() {
            connectionState.set(BleConnectionStatusListener.CONNECTING);
            connectionListener.onConnectionStateChange(connectionState.get());
        }

    };

    /**
     * 通知 打开接收通知的广播
     */
    public static void enableNotify(BleConnectionManager manager, final BleDevice device, String uuid) {
        // Looks up the live connection for the device; with none registered nothing happens. The
        // writer is always built with 1214 as the first uuid and the given characteristic uuid as
        // the second.
        BleService service = BleService.Holder.INSTANCE;
        NotifyCallback notifyCallback = new NotifyParser(manager, uuid);
        DeviceConnection con = service.deviceRegistry.find(device);
        if (con != null) {
            CharacteristicWriter writer = new CharacteristicWriter(con).withUuids("00001214-bda5-4672-84ff-ab1f98e349b6", uuid);
            BluetoothGattCharacteristic characteristic = writer.characteristic;
            // 0x10 为通知属性
            if (characteristic != null && (characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                writer.prepareNotify();
                // The callback is stored under the characteristic uuid in the connection's
                // notifyCallbacks while holding that connection's lock.
                notifyCallback.key = uuid;
                notifyCallback.handler = writer.handler;
                DeviceConnection writerConnection = writer.connection;
                synchronized (writerConnection) {
                    writerConnection.notifyCallbacks.put(uuid, notifyCallback);
                }
                Handler handler = writer.handler;
                // Message 17 carrying the callback is queued on the writer's handler to fire after
                // 5000 ms, and it is queued before setNotification so it is already pending while
                // the request runs.
                handler.sendMessageDelayed(handler.obtainMessage(17, notifyCallback), 5000);
                writer.setNotification(writer.gatt, writer.characteristic, false, true, notifyCallback);
            }
        }
    }

    // 扫描的回调
    public ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onDeviceFound(BleDevice device) {

            // Once connected, any further scan hit just ends the scan.
            if (connectionState.get() == BleConnectionStatusListener.CONNECTED) {
                ScanManager.Holder.INSTANCE.stopScan();
                return;
            }

            // Addresses match case-insensitively by upper-casing both sides, so a found
            // aa:bb:cc:dd:ee:ff matches AA:BB:CC:DD:EE:FF. deviceAddress must be set before
            // scanning or this throws NullPointerException. The map key is the upper-cased
            // address.
            if (device.getAddress().toUpperCase().equals(deviceAddress.toUpperCase())) {
                ScanManager.Holder.INSTANCE.stopScan();
                connectedDevice = device;
                deviceMap.put(deviceAddress.toUpperCase(), connectedDevice);
                connect();
            }
        }

        // 扫描完成后的回调
        public void onScanFinished(boolean scanResult) {
            // When the scan ends without a connection nothing else is done, so no retry starts
            // here.
            if (connectionState.get() == BleConnectionStatusListener.CONNECTED) {
                ScanManager.Holder.INSTANCE.stopScan();
                return;
            }
        }

        @Override
        public void onScanResults(List<BleDevice> result) {

        }
    };

    public BleConnectionManager() {

    }

    /**
     * The queue is created on the first call, after the instance, and kept for the life of the
     * process; it holds the instance as its command handler.
     */
    public static BleConnectionManager getInstance() {

        if (instance == null) {
            synchronized (BleConnectionManager.class) {
                if (instance == null) {
                    instance = new BleConnectionManager();
                }
            }
        }
        if (commandQueue == null) {
            commandQueue = new CommandQueue(instance);
        }

        return instance;
    }

    /**
     * 发送一个指令给蓝牙 连接
     */
    public void sendCommand(byte[] data, boolean first) {
        // All queue changes happen under the queue's own lock, the same one disconnect takes to
        // clear it. A command equal to one already queued is dropped; equality is whatever Command
        // defines.
        CommandQueue queue = commandQueue;
        synchronized (queue) {
            Command command = new Command();
            command.value = data;
            String logCommandInfo = "添加新命令："
                    + HexUtil.toHexString(data)
                    + "添加后任务数量："
                    + queue.commands.size()
                    + " 执行状态："
                    + queue.executing;
            if (!queue.commands.contains(command)) {
                // With first set, the command goes to the head and execution starts right away
                // even while a command is running; otherwise it goes to the tail and only starts
                // execution when the queue is idle.
                if (first) {
                    queue.commands.add(0, command);
                    queue.executeNext();
                } else {
                    queue.commands.add(command);
                    if (!queue.executing) {
                        queue.executeNext();
                    }
                }
            }
        }
    }

    /**
     * 执行队列中的指令: 写入手表的 1214 特征 , 手表收下后才返回
     */
    @Override
    public void executeCommand(Command command) {
        // Called by the queue for each command; it writes the command bytes to characteristic 1214
        // of the connected device, and DataReceiver takes the reply. If no connection is
        // registered, nothing is written.
        DeviceConnection connection = BleService.Holder.INSTANCE.deviceRegistry.find(connectedDevice);
        if (connection != null) {
            new CharacteristicWriter(connection)
                    .withUuids("00001214-bda5-4672-84ff-ab1f98e349b6", "00001214-bda5-4672-84ff-ab1f98e349b6")
                    .write(command.value, new DataReceiver(this));
        }
    }

    /**
     * 断开连接: 停止扫描 , 清空未发送的指令 , 断开已连接的设备 ( 状态 0 由 onDisconnected 回调 )
     */
    public void disconnect() {
        // Pending commands are cleared under the queue lock so sendCommand cannot add during the
        // clear; getInstance must already have created the queue. With no device chosen yet, only
        // scanning and the queue are stopped.
        ScanManager.Holder.INSTANCE.stopScan();
        synchronized (commandQueue) {
            commandQueue.commands.clear();
        }
        if (connectedDevice != null) {
            BleService.Holder.INSTANCE.disconnect(connectedDevice);
        }
    }

    // 开始连接
    public final void connect() {

        // Without an address nothing happens. Only the disconnected state starts an attempt; calls
        // while connecting or connected are ignored. CONNECTING is set before the task is
        // submitted so a repeat call sees it.
        if (deviceAddress != null) {
            if (connectionState.get() == BleConnectionStatusListener.CONNECTING) {

            } else if (connectionState.get() == BleConnectionStatusListener.CONNECTED) {

            } else {
                connectionState.set(BleConnectionStatusListener.CONNECTING);

                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newCachedThreadPool();
                }
                executor.execute(connectRunnable);
            }
        }
    }


}
