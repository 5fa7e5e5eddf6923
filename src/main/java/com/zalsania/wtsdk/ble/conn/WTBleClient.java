package com.zalsania.wtsdk.ble.conn;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.BleConnectionListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.FindPhoneListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import app.ble.connection.BleConnectionManager;
import app.ble.sdk.core.BleService;
import app.ble.sdk.core.model.BleDevice;
import app.ble.sdk.core.scan.ScanManager;

/**
 * WT watch client. Every instance works on the one BleConnectionManager of the process, so BleModule and
 * NotifyService share one link. Frames to the watch have the layout of the watch's own frames (NotifyParser):
 * [HEAD, payload length, type, payload...].
 */
public class WTBleClient implements BleConnection {
    public static final int HEAD = 0xA1;
    public static final int TYPE_TIME = 0x01;
    public static final int TYPE_SYSTEM = 0x02;
    public static final int TYPE_MESSAGE = 0x03;
    public static final int TYPE_DIAL = 0x04;
    // 与手表上报免扰模式的类型相同
    public static final int TYPE_DISTURB = 28;
    // MTU 250 减去 ATT 头 3 字节与帧头 3 字节
    public static final int MAX_PAYLOAD = 244;
    public static final int OS_ANDROID = 1;

    private final BleConnectionManager manager = BleConnectionManager.getInstance();

    public static void init(Application application) {
        BleService.Holder.INSTANCE.init(application);
        BleConnectionManager.getInstance();
    }

    @Override
    public void setConnectionStateListener(BleConnectionListener listener) {
        manager.connectionListener = listener;
    }

    @Override
    public void setBleCallListener(BleCallListener listener) {
        manager.callListener = listener;
    }

    @Override
    public void setCameraStatusListener(CameraStatusListener listener) {
        manager.cameraListener = listener;
    }

    @Override
    public void setFindPhoneListener(FindPhoneListener listener) {
        manager.findPhoneListener = listener;
    }

    @Override
    public void setMusicControl(MusicPlayerStatusListener listener) {
        manager.musicListener = listener;
    }

    @Override
    public void setDisturbModeChange(DisturbModeListener listener) {
        manager.disturbListener = listener;
    }

    /**
     * A device found before is connected again; otherwise a scan looks for the MAC and connects on finding it.
     */
    @Override
    public void connect(String mac) {
        manager.deviceAddress = mac;
        BleDevice known = manager.deviceMap.get(mac.toUpperCase());
        if (known != null) {
            manager.connectedDevice = known;
            manager.connect();
        } else {
            ScanManager.Holder.INSTANCE.startScan(manager.scanCallback);
        }
    }

    @Override
    public void close() {
        manager.disconnect();
    }

    /**
     * Payload: id (4 bytes), status (0 message, 1 ringing, 2 off-hook, 3 idle), then channel, title and content,
     * each as a length byte and UTF-8, cut to fit the frame.
     */
    @Override
    public void messageAlert(int id, int status, String channelId, String title, String content) {
        byte[] channel = utf8(channelId, 64);
        byte[] name = utf8(title, 64);
        byte[] text = utf8(content, MAX_PAYLOAD - 8 - channel.length - name.length);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(id >>> 24);
        payload.write(id >>> 16);
        payload.write(id >>> 8);
        payload.write(id);
        payload.write(status);
        for (byte[] part : new byte[][]{channel, name, text}) {
            payload.write(part.length);
            payload.write(part, 0, part.length);
        }
        send(TYPE_MESSAGE, payload.toByteArray());
    }

    // 同步系统: 手机系统类型与 SDK 版本
    @Override
    public void syncSystem() {
        send(TYPE_SYSTEM, new byte[]{OS_ANDROID, (byte) Build.VERSION.SDK_INT});
    }

    // 同步时间: 年 (2 字节) 月 日 时 分 秒 , 以及是否 24 小时制
    @Override
    public void syncTime(Context context) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        send(TYPE_TIME, new byte[]{(byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
                (byte) (DateFormat.is24HourFormat(context) ? 1 : 0)});
    }

    // 切换到手表内置表盘
    @Override
    public void syncDialFile(int index) {
        send(TYPE_DIAL, new byte[]{(byte) index});
    }

    // 切换到自定义表盘 , shape 为表盘形状
    @Override
    public void syncCustomDialFile(int index, int shape) {
        send(TYPE_DIAL, new byte[]{(byte) index, (byte) shape});
    }

    @Override
    public void setDisturbMode(boolean isDisturbState) {
        send(TYPE_DISTURB, new byte[]{(byte) (isDisturbState ? 1 : 0)});
    }

    private void send(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        manager.sendCommand(frame, false);
    }

    // UTF-8 of the longest head of text that fits max bytes
    private static byte[] utf8(String text, int max) {
        String s = text == null ? "" : text;
        s = s.substring(0, s.offsetByCodePoints(0, Math.min(max, s.codePointCount(0, s.length()))));
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        while (bytes.length > max) {
            s = s.substring(0, s.offsetByCodePoints(0, s.codePointCount(0, s.length()) - 1));
            bytes = s.getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }
}
