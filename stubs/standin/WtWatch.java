/*
 * Stand-in for a WT watch (a device), at GATT level on Robolectric's Bluetooth shadows. Put in range by at(mac),
 * it answers a scan for that MAC, accepts the connection and serves the 1214 service with the 1214 (data:
 * write and notify) and 1216 (notify) characteristics. It decodes and prints each frame the phone writes, in
 * the frame format the project's code writes and reads ([head, payload length, type, payload...]), and a
 * calls-file line makes it send its own frames: find phone, camera, music, hang-up, disturb mode.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches one MAC at a time, since all its state is static and at() resets gatt, notifying and
 * received before registering a scan result and a connection interceptor on the Robolectric
 * shadows. When the phone connects, accept() keeps the phone's callback and puts Air in its place,
 * so every GATT event passes through the watch before the phone hears it. accept() then publishes
 * the service and posts the connection notice to the main looper, so gatt stays null until that
 * looper runs. Air clears gatt and notifying on disconnect, sets notifying only from the
 * client-config write on the 1214 characteristic, and decodes each phone write into received. The
 * find-phone, camera, music, hang-up and disturb-mode senders work only after this order: at(),
 * the phone connects, the looper runs, and the phone turns on 1214 notifications; otherwise they
 * print a notice and send nothing.
 */
public class WtWatch {
    static final UUID SERVICE = UUID.fromString("00001214-bda5-4672-84ff-ab1f98e349b6");
    static final UUID NOTICE = UUID.fromString("00001216-bda5-4672-84ff-ab1f98e349b6");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int HEAD = 0xA1;

    static BluetoothGatt gatt;
    static BluetoothGattCallback phone;
    static BluetoothGattCharacteristic data;
    static boolean notifying;
    /** What the watch got from the phone, decoded, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    /** Puts the watch in range under mac: it answers scans and accepts a connection. */
    public static void at(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        gatt = null;
        notifying = false;
        received.clear();
        Robo.call(Robo.shadow(device), "setName", "WT watch");
        Robo.call(Robo.shadow(adapter.getBluetoothLeScanner()), "addScanResult",
                new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        Robo.call(Robo.shadow(device), "setGattConnectionInterceptor", Robo.proxy(
                "org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor",
                args -> accept((BluetoothGatt) args[0])));
        say("in range as " + mac);
    }

    public static void findPhone(boolean start) {
        send("find phone " + (start ? "start" : "stop"), 21, start ? 1 : 0);
    }

    public static void camera(int state) {
        send("camera " + state, 22, state);
    }

    /** action and flag as the watch's music keys send them. */
    public static void music(int action, int flag) {
        send("music key " + action + "/" + flag, 23, action, flag);
    }

    public static void hangUp() {
        send("hang up", 39);
    }

    public static void disturbMode(boolean on) {
        send("disturb mode " + (on ? "on" : "off"), 28, on ? 1 : 0);
    }

    private static Object accept(BluetoothGatt g) {
        Object shadow = Robo.shadow(g);
        phone = (BluetoothGattCallback) Robo.call(shadow, "getGattCallback");
        Robo.call(shadow, "setGattCallback", new Air());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = characteristic(SERVICE, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic notice = characteristic(NOTICE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(data);
        service.addCharacteristic(notice);
        Robo.call(shadow, "addDiscoverableService", service);
        Robo.call(shadow, "allowCharacteristicNotification", data);
        Robo.call(shadow, "allowCharacteristicNotification", notice);
        String address = g.getDevice().getAddress();
        new Handler(Looper.getMainLooper()).post(() -> {
            gatt = g;
            say("accepts the connection from the phone");
            Robo.call(shadow, "notifyConnection", address);
        });
        return null;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, permissions));
        return characteristic;
    }

    private static void send(String what, int type, int... payload) {
        if (gatt == null || !notifying) {
            say("is not connected with notifications on; " + what + " not sent");
            return;
        }
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        say("sends " + what + ": " + hex(frame));
        data.setValue(frame);
        phone.onCharacteristicChanged(gatt, data, frame);
    }

    /** Decodes a frame the phone wrote. */
    static String decode(byte[] frame) {
        if (frame.length < 3 || (frame[0] & 0xff) != HEAD || (frame[1] & 0xff) != frame.length - 3) {
            return "a malformed frame";
        }
        ByteBuffer p = ByteBuffer.wrap(frame, 3, frame.length - 3);
        switch (frame[2]) {
            case 1:
                return String.format("time %04d-%02d-%02d %02d:%02d:%02d, %s", p.getShort(), p.get(), p.get(), p.get(),
                        p.get(), p.get(), p.get() == 1 ? "24-hour" : "12-hour");
            case 2:
                return "system " + (p.get() == 1 ? "Android" : "other") + ", SDK " + p.get();
            case 3:
                return "message id " + p.getInt() + ", status " + p.get() + ", app " + text(p) + ", title \"" + text(p)
                        + "\", text \"" + text(p) + "\"";
            case 4:
                return "dial " + Arrays.toString(Arrays.copyOfRange(frame, 3, frame.length));
            case 28:
                return "disturb mode " + (p.get() == 1 ? "on" : "off");
            default:
                return "type " + frame[2] + ", which it does not know";
        }
    }

    private static String text(ByteBuffer p) {
        byte[] bytes = new byte[p.get() & 0xff];
        p.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private static String shortId(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    static void say(String s) {
        System.out.println("[watch] " + s);
    }

    /** Between the phone and the watch: what the phone does reaches the watch here, then the phone hears back. */
    static class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                say("link closed");
                gatt = null;
                notifying = false;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            say("MTU " + mtu);
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (descriptor.getCharacteristic() == data) {
                notifying = on;
            }
            say("notifications " + (on ? "on" : "off") + " for " + shortId(descriptor.getCharacteristic().getUuid()));
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            received.add(decode(frame));
            say("got " + hex(frame) + " on " + shortId(characteristic.getUuid()) + ": " + decode(frame));
            phone.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
