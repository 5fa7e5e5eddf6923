/*
 * Stand-in for a T2 watch (a device), at GATT level on Robolectric's Bluetooth shadows, beside WtWatch. Put in
 * range by at(mac), it answers scans under its name, accepts the link and serves the services the SDK uses:
 * - ae00, the JieLi link: the phone writes RCSP frames on ae01 and the watch answers on ae02; the in-memory JieLi
 *   watch (JlWatch) keeps its state, and this side signs its auth challenge with JlWatch's pairing key;
 * - 18E2, the data link: the phone writes command frames on 2AE0 (file blocks on 2AE3), in the layout that
 *   ble.CommandBytes writes and ble.DataParser reads ([AA, type, length LE, time LE, payload]); the watch notifies
 *   on 2AE1, and a frame it has ready is read from 2AE2.
 * It prints each frame it gets; calls-file lines make it drop the link and show what it received.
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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class T2Watch {
    static final UUID JL_SERVICE = uuid("ae00"), JL_WRITE = uuid("ae01"), JL_NOTIFY = uuid("ae02"),
            DATA_SERVICE = uuid("18e2"), DATA_WRITE = uuid("2ae0"), DATA_NOTIFY = uuid("2ae1"),
            DATA_READ = uuid("2ae2"), FILE_WRITE = uuid("2ae3");
    static final int HEAD = 0xAA;

    static BluetoothDevice device;
    static BluetoothGatt gatt;
    static BluetoothGattCallback phone;
    static BluetoothGattCharacteristic jlNotify, dataNotify, dataRead;
    static final Set<UUID> notifying = new HashSet<>();
    /** Frames the watch has ready for the phone to read from 2AE2, oldest first. */
    static final Deque<byte[]> outbox = new ArrayDeque<>();
    /** What the watch got from the phone, decoded, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    /** Puts the watch in range under mac with the name it advertises: it answers scans and accepts a link. */
    public static void at(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        gatt = null;
        notifying.clear();
        outbox.clear();
        received.clear();
        Object shadow = Robo.shadow(device);
        Robo.call(shadow, "setName", name);
        // the watch accepts a bond when the phone asks for one
        Robo.call(shadow, "setCreatedBond", true);
        Phone.watchBond(device);
        Robo.call(Robo.shadow(adapter.getBluetoothLeScanner()), "addScanResult",
                new ScanResult(device, advertisement(name), -55, SystemClock.elapsedRealtimeNanos()));
        Robo.call(shadow, "setGattConnectionInterceptor", Robo.proxy(
                "org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor",
                args -> accept((BluetoothGatt) args[0])));
        say("in range as " + mac + " \"" + name + "\"");
    }

    /** What the watch advertises: flags (LE general discoverable, no classic) and its complete local name. */
    private static ScanRecord advertisement(String name) {
        byte[] text = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] bytes = new byte[5 + text.length];
        bytes[0] = 2;
        bytes[1] = 0x01;
        bytes[2] = 0x06;
        bytes[3] = (byte) (text.length + 1);
        bytes[4] = 0x09;
        System.arraycopy(text, 0, bytes, 5, text.length);
        return (ScanRecord) Robo.callStatic(ScanRecord.class.getName(), "parseFromBytes", (Object) bytes);
    }

    /** The watch drops the link; it stays in range, so the phone may connect again. */
    public static void drop() {
        if (gatt == null) {
            say("has no link to drop");
            return;
        }
        say("drops the link");
        Robo.call(Robo.shadow(gatt), "notifyDisconnection", device.getAddress());
    }

    /** Prints what the watch got since it came in range. */
    public static void showReceived() {
        say("received " + received.size() + " frame(s)");
        for (String frame : received) {
            say("  " + frame);
        }
    }

    private static Object accept(BluetoothGatt g) {
        Object shadow = Robo.shadow(g);
        phone = (BluetoothGattCallback) Robo.call(shadow, "getGattCallback");
        Robo.call(shadow, "setGattCallback", new Air());
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService jl = new BluetoothGattService(JL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        jl.addCharacteristic(characteristic(JL_WRITE, write));
        jl.addCharacteristic(jlNotify = characteristic(JL_NOTIFY, notify));
        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(characteristic(DATA_WRITE, write));
        data.addCharacteristic(dataNotify = characteristic(DATA_NOTIFY, notify));
        data.addCharacteristic(dataRead = characteristic(DATA_READ, BluetoothGattCharacteristic.PROPERTY_READ));
        dataRead.setValue(new byte[0]);
        data.addCharacteristic(characteristic(FILE_WRITE, write));
        Robo.call(shadow, "addDiscoverableService", jl);
        Robo.call(shadow, "addDiscoverableService", data);
        Robo.call(shadow, "allowCharacteristicNotification", jlNotify);
        Robo.call(shadow, "allowCharacteristicNotification", dataNotify);
        new Handler(Looper.getMainLooper()).post(() -> {
            gatt = g;
            say("accepts the connection from the phone");
            Robo.call(shadow, "notifyConnection", device.getAddress());
            Phone.link(device, true);
            watchClose(g);
        });
        return null;
    }

    /** The phone closing its end ends the link, as the radio would. */
    private static void watchClose(BluetoothGatt g) {
        if (gatt != g) {
            return;
        }
        if ((Boolean) Robo.call(Robo.shadow(g), "isClosed")) {
            say("link closed by the phone");
            linkGone();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> watchClose(g), 10);
        }
    }

    private static void linkGone() {
        gatt = null;
        notifying.clear();
        Phone.link(device, false);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        characteristic.addDescriptor(new BluetoothGattDescriptor(WtWatch.CLIENT_CONFIG, permissions));
        return characteristic;
    }

    /** Sends a notification on characteristic, when the phone has turned them on. */
    static void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt == null || !notifying.contains(characteristic.getUuid())) {
            say("cannot notify " + shortId(characteristic.getUuid()) + ": no link or notifications off");
            return;
        }
        characteristic.setValue(value);
        phone.onCharacteristicChanged(gatt, characteristic, value);
    }

    /** A JieLi frame from the phone: the auth challenge is answered, the rest is the JieLi watch's. */
    static String onJlFrame(byte[] frame) {
        int op = JlWatch.op(frame);
        if (op == JlWatch.OP_AUTH) {
            byte[] answer = JlWatch.frame(JlWatch.OP_AUTH_ANSWER, JlWatch.sign(JlWatch.payload(frame)));
            new Handler(Looper.getMainLooper()).post(() -> notify(jlNotify, answer));
            return "JieLi auth challenge, answered";
        }
        return op < 0 ? "JieLi bytes " + frame.length : String.format("JieLi op 0x%02x, %d byte(s)", op, frame.length);
    }

    /** A command frame from the phone, decoded by the layout of ble.CommandBytes. */
    static String onDataFrame(byte[] frame) {
        if (frame.length < 8 || (frame[0] & 0xff) != HEAD
                || ((frame[2] & 0xff) | (frame[3] & 0xff) << 8) != frame.length - 8) {
            return "a malformed frame " + WtWatch.hex(frame);
        }
        int type = frame[1] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 8, frame.length);
        return String.format("command 0x%02x %s", type, WtWatch.hex(payload));
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static String shortId(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    static void say(String s) {
        System.out.println("[t2 watch] " + s);
    }

    /** Between the phone and the watch: what the phone does reaches the watch here, then the phone hears back. */
    static class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                say("link closed");
                linkGone();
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
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
                say("notifications on for " + shortId(uuid));
            } else {
                notifying.remove(uuid);
                say("notifications off for " + shortId(uuid));
            }
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            String what = uuid.equals(JL_WRITE) ? onJlFrame(frame) : onDataFrame(frame);
            onDialFrame(frame);
            received.add(what);
            say("got " + frame.length + " byte(s) on " + shortId(uuid) + ": " + what);
            phone.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] frame = characteristic.getUuid().equals(DATA_READ) && !outbox.isEmpty() ? outbox.poll() : new byte[0];
            characteristic.setValue(frame);
            phone.onCharacteristicRead(g, characteristic, frame, status);
        }
    }

    /*
     * Dials streamed by the RxAndroidBle stack (dial.BleDialSender): a dial file comes as 0x5E frames on 2AE3
     * ([mode, clock] to start with mode 3 or 6; [mode, 0, address LE 4, page, up to 175 bytes] with mode 4 or 7;
     * mode 5 or 8 ends it), a dial background as 0x5D frames on 2AE0 ([0, clock, ...] starts,
     * [1, 0, 0, up to 128 bytes] a packet, [2, 0] ends it). The watch keeps what arrives where it belongs, counts
     * it, and answers as the sender waits for: after each 100 blocks of a file "send the next packets" (0x5E [0,
     * page LE 2]) and at its end "done" (0x5E [1, 0, 0]); after the start and each packet of a background "send the
     * next packet" (0x5D [0]) and at its end "done" (0x5D [1]).
     */
    static final int DIAL_INFO = 0x5D, DIAL_FILE = 0x5E, BURST = 100;
    static final java.io.ByteArrayOutputStream background = new java.io.ByteArrayOutputStream();
    static byte[] dialFile = new byte[0];
    static int dialBlocks, dialBytes, dialBiggest, dialClock, dialEnds, backgroundPackets, backgroundBiggest,
            backgroundClock, backgroundEnds;

    static void onDialFrame(byte[] frame) {
        if (frame.length < 9 || (frame[0] & 0xff) != HEAD) {
            return;
        }
        int type = frame[1] & 0xff, mode = frame[8] & 0xff;
        byte[] p = Arrays.copyOfRange(frame, 8, frame.length);
        if (type == DIAL_FILE && (mode == 3 || mode == 6)) {
            dialFile = new byte[0];
            dialBlocks = dialBytes = dialBiggest = dialEnds = 0;
            dialClock = p.length > 1 ? p[1] : 0;
            say("a dial file starts (mode " + mode + ", clock " + dialClock + ")");
        } else if (type == DIAL_FILE && (mode == 4 || mode == 7) && p.length >= 7) {
            int address = (p[2] & 0xff) | (p[3] & 0xff) << 8 | (p[4] & 0xff) << 16 | (p[5] & 0xff) << 24;
            int page = p[6] & 0xff, length = p.length - 7;
            if (dialFile.length < address + length) {
                dialFile = Arrays.copyOf(dialFile, address + length);
            }
            System.arraycopy(p, 7, dialFile, address, length);
            dialBlocks++;
            dialBytes += length;
            dialBiggest = Math.max(dialBiggest, length);
            if (dialBlocks % BURST == 0) {
                answer(DIAL_FILE, 0, page & 0xff, 0);
            }
        } else if (type == DIAL_FILE && (mode == 5 || mode == 8)) {
            dialEnds++;
            say("the dial file ends: " + dialBlocks + " block(s), " + dialBytes + " byte(s), at most " + dialBiggest
                    + " a block");
            answer(DIAL_FILE, 1, 0, 0);
        } else if (type == DIAL_INFO && mode == 0 && p.length >= 2) {
            background.reset();
            backgroundPackets = backgroundBiggest = backgroundEnds = 0;
            backgroundClock = p[1];
            say("a dial background starts (clock " + backgroundClock + ")");
            answer(DIAL_INFO, 0);
        } else if (type == DIAL_INFO && mode == 1 && p.length > 3) {
            background.write(p, 3, p.length - 3);
            backgroundPackets++;
            backgroundBiggest = Math.max(backgroundBiggest, p.length - 3);
            answer(DIAL_INFO, 0);
        } else if (type == DIAL_INFO && mode == 2) {
            backgroundEnds++;
            say("the dial background ends: " + backgroundPackets + " packet(s), " + background.size()
                    + " byte(s), at most " + backgroundBiggest + " a packet");
            answer(DIAL_INFO, 1);
        }
    }

    /** The watch's answer to the dial sender, a frame on 2AE1 a little later, as the watch takes its time. */
    static void answer(int type, int... values) {
        byte[] frame = new byte[8 + values.length];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) type;
        frame[2] = (byte) values.length;
        Arrays.fill(frame, 4, 8, (byte) 0xF0);
        for (int i = 0; i < values.length; i++) {
            frame[8 + i] = (byte) values[i];
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> notify(dataNotify, frame), 100);
    }

    /** What the watch got of the last dial file and dial background. */
    public static void showDial() {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(dialFile);
        say("dial file: " + dialBlocks + " block(s) of at most " + dialBiggest + " byte(s), " + dialFile.length
                + " byte(s) kept, CRC32 " + Long.toHexString(crc.getValue()) + (dialEnds > 0 ? ", ended" : ""));
        crc.reset();
        crc.update(background.toByteArray());
        say("dial background: " + backgroundPackets + " packet(s) of at most " + backgroundBiggest + " byte(s), "
                + background.size() + " byte(s) kept, CRC32 " + Long.toHexString(crc.getValue())
                + (backgroundEnds > 0 ? ", ended" : ""));
    }

    /** The bytes of the dial file and of the dial background the watch kept, for a check against what was sent. */
    public static byte[] dialFile() {
        return dialFile.clone();
    }

    public static byte[] dialBackground() {
        return background.toByteArray();
    }

    /** The watch reports its battery on the data link (0x3D: status 0 not charging or 1 charging, level). */
    public static void battery(int status, int level) {
        JlWatch.get().setBattery(level);
        say("reports its battery: " + (status == 1 ? "charging" : "not charging") + ", " + level + "%");
        answer(0x3D, status, level);
    }
}
