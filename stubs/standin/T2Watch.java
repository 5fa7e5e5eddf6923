/*
 * Stand-in for a T2 watch (a device), at GATT level on Robolectric's Bluetooth shadows, beside WtWatch. Put in
 * range by at(mac), it answers scans under its name, accepts the link and serves the services the SDK uses:
 * - ae00, the JieLi link: the phone writes RCSP frames on ae01 and the watch answers on ae02; the in-memory JieLi
 *   watch (JlWatch) keeps its state, and this side signs its auth challenge with JlWatch's pairing key;
 * - 18E2, the data link: the phone writes command frames on 2AE0 (file blocks on 2AE3), in the layout that
 *   ble.CommandBytes writes and ble.DataParser reads ([AA, type, length LE, time LE, payload]); the watch notifies
 *   on 2AE1, and a frame it has ready is read from 2AE2.
 * It decodes and prints each frame it gets and answers where the phone waits (a sync's index and records, the
 * schedules, its firmware version and Bluetooth mark); calls-file lines give it records to hold, press its buttons
 * (find phone, camera, music), start and end a sport, raise a schedule alert, drop the link and show what it got.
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

import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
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
    static final Deque<byte[]> outbox = new java.util.concurrent.ConcurrentLinkedDeque<>();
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
        records.clear();
        schedules.clear();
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

    /** A command frame from the phone, decoded by the layout of ble.CommandBytes, and answered where the phone waits. */
    static String onDataFrame(byte[] frame) {
        if (frame.length < 8 || (frame[0] & 0xff) != HEAD
                || ((frame[2] & 0xff) | (frame[3] & 0xff) << 8) != frame.length - 8) {
            return "a malformed frame " + WtWatch.hex(frame);
        }
        int type = frame[1] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 8, frame.length);
        String what = describe(type, java.nio.ByteBuffer.wrap(payload).order(java.nio.ByteOrder.LITTLE_ENDIAN));
        new Handler(Looper.getMainLooper()).post(() -> answer(type, payload));
        return what;
    }

    /** Record layouts the watch syncs, by frame type: the width of each field in bytes (see ble.DataParser). */
    static final Map<Integer, int[]> LAYOUTS = new TreeMap<>();
    static final Map<String, Integer> KINDS = new LinkedHashMap<>();

    static {
        int[][] layouts = {{0x60, 4, 4, 4, 4}, {0x61, 4, 2, 2}, {0x62, 4, 1}, {0x63, 4, 1, 1, 1}, {0x64, 4, 1},
                {0x65, 4, 2}, {0x66, 4}, {0x67, 1, 4, 4, 4, 4, 4}, {0x68, 4, 4, 4, 4}};
        for (int[] layout : layouts) {
            LAYOUTS.put(layout[0], Arrays.copyOfRange(layout, 1, layout.length));
        }
        String[] kinds = {"steps", "sleep", "heart", "pressure", "oxygen", "heat", "ecg", "sports", "stepDetails"};
        for (int i = 0; i < kinds.length; i++) {
            KINDS.put(kinds[i], 0x60 + i);
        }
    }

    /** Records the watch holds until the phone syncs them, by frame type. */
    static final Map<Integer, java.io.ByteArrayOutputStream> records = new TreeMap<>();
    /** The schedules on the watch, by index, each as its record [index, type, time (4), text length, text]. */
    static final Map<Integer, byte[]> schedules = new TreeMap<>();
    static byte[] user = {0, 30, (byte) 170, 65, 16, 39, 0, 0, (byte) 224, 1, (byte) 244, 1};
    public static String firmware = "T2-1.0.3";
    public static int btMark = 1;

    /**
     * The watch records readings of a kind (steps, sleep, heart, pressure, oxygen, heat, ecg, sports, stepDetails),
     * field by field as DataParser lays them out; an ECG record is its time then its samples.
     */
    public static void hold(String kind, long[] values) {
        int type = KINDS.get(kind);
        int[] layout = LAYOUTS.get(type);
        java.io.ByteArrayOutputStream out = records.computeIfAbsent(type, t -> new java.io.ByteArrayOutputStream());
        if (type == 0x66) {
            le(out, values[0], 4);
            le(out, values.length - 1, 2);
            for (int i = 1; i < values.length; i++) {
                out.write((int) values[i]);
            }
        } else {
            for (int i = 0; i < values.length; i++) {
                le(out, values[i], layout[i % layout.length]);
            }
        }
        say("holds " + kind + " " + Arrays.toString(values));
    }

    public static void findPhone(boolean start) {
        send("find phone " + (start ? "start" : "stop"), 0x38, start ? 1 : 0);
    }

    /** 1 opens the camera, 0 closes it, other values take a picture. */
    public static void camera(int state) {
        send("camera " + state, 0x3B, state);
    }

    /** 0 pause, 1 play, 2 previous, 3 next, 4 volume. */
    public static void music(int state, int volume) {
        send("music key " + state + ", volume " + volume, 0x3C, state, volume);
    }

    /** The sport on the watch starts (0), pauses (2), resumes (3) or ends (4); type is a SyncType value. */
    public static void sport(int type, int status) {
        send("sport " + type + " status " + status, 0x80, type, status);
    }

    /** A schedule comes due on the watch: it tells the phone that its schedules changed. */
    public static void scheduleAlert() {
        say("sends a schedule alert");
        push(new byte[]{(byte) HEAD, 0x56, 0, 0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0});
    }

    /** The watch sends the user's settings as the user set them on the watch. */
    public static void sendUserInfo() {
        sendFrame("its user info", 0x31, user);
    }

    private static void send(String what, int type, int... values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            payload[i] = (byte) values[i];
        }
        sendFrame(what, type, payload);
    }

    /** A frame for the phone: it waits on 2AE2, and a marker on 2AE1 tells the phone to read it. */
    static void sendFrame(String what, int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        Arrays.fill(frame, 4, 8, (byte) 0xF0);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        say("sends " + what + ": " + WtWatch.hex(frame));
        push(frame);
    }

    private static void push(byte[] frame) {
        if (gatt == null) {
            say("is not connected; nothing sent");
            return;
        }
        outbox.add(frame);
        notify(dataNotify, new byte[]{(byte) HEAD, frame[1], 0, 0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0});
    }

    /** What the phone waits for after a command: the index and the records of a sync, schedules, version, mark. */
    static void answer(int type, byte[] payload) {
        if (type == 0x32 || type == 0x59) {
            byte[] index = new byte[records.size()];
            int i = 0;
            for (int held : records.keySet()) {
                index[i++] = (byte) held;
            }
            sendFrame("the kinds it holds", 0x32, index);
        } else if (LAYOUTS.containsKey(type) && payload.length == 0) {
            java.io.ByteArrayOutputStream held = records.remove(type);
            sendFrame("its records", type, held == null ? new byte[0] : held.toByteArray());
        } else if (type >= 0x52 && type <= 0x54 && payload.length >= 6) {
            int index = payload[0] & 0xff;
            boolean known = schedules.containsKey(index);
            if (type == 0x53) {
                schedules.remove(index);
            } else if (type == 0x52 || known) {
                byte[] record = Arrays.copyOf(payload, payload.length + 1);
                record[6] = (byte) (payload.length - 6);
                System.arraycopy(payload, 6, record, 7, payload.length - 6);
                schedules.put(index, record);
            }
            send("schedule answer", type, type == 0x52 || known ? 0 : 1);
        } else if (type == 0x55) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (byte[] schedule : schedules.values()) {
                out.write(schedule, 0, schedule.length);
            }
            sendFrame(schedules.size() + " schedule(s)", 0x55, out.toByteArray());
        } else if (type == 0x57) {
            sendFrame("its firmware version", 0x57, firmware.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        } else if (type == 0x5C) {
            send("its Bluetooth mark", 0x5C, btMark);
        } else if (type == 0x31 && payload.length >= 12) {
            user = Arrays.copyOf(payload, 12);
        }
    }

    /** A command frame's meaning, by its type. */
    static String describe(int type, java.nio.ByteBuffer p) {
        switch (type) {
            case 0x30:
                return String.format("time %04d-%02d-%02d %02d:%02d:%02d", p.getShort(), p.get(), p.get(), p.get(), p.get(), p.get());
            case 0x31:
                return String.format("user info: sex %d, age %d, %d cm, %d kg, goals %d steps, %d min sleep, %d kcal",
                        p.get(), p.get(), p.get() & 0xff, p.get() & 0xff, p.getInt(), p.getShort(), p.getShort());
            case 0x5B:
                return String.format("sport target: %d steps, %d min sleep, %d kcal", p.getInt(), p.getShort(), p.getShort());
            case 0x32:
                return "sync: what records do you hold?";
            case 0x33:
                return "weather \"" + text(p, p.remaining()).trim() + "\"";
            case 0x43:
                return "altitude " + p.getInt() + " m";
            case 0x38:
                return "find the watch: " + (p.get() == 1 ? "ring" : "stop");
            case 0x39:
                return "language " + text(p, p.remaining()).trim();
            case 0x3A:
                return String.format("auto measure: heart %d, SpO2 %d, pressure %d, temperature %d, every %d min",
                        p.get(), p.get(), p.get(), p.get(), p.getShort());
            case 0x41:
                return "units: distance " + p.get() + ", temperature " + p.get();
            case 0x44:
                return "time style " + (p.get() == 1 ? "24-hour" : "12-hour");
            case 0x45:
                return "notification " + p.get() + ": \"" + text(p, p.get() & 0xff) + "\" " + text(p, p.remaining());
            case 0x49:
                return "incoming call " + text(p, p.get() & 0xff) + " " + text(p, p.remaining());
            case 0x52:
            case 0x53:
            case 0x54:
                return (type == 0x52 ? "add" : type == 0x53 ? "delete" : "edit") + " schedule " + p.get() + ", type " + p.get()
                        + ", at " + p.getInt() + ", \"" + text(p, p.remaining()) + "\"";
            case 0x55:
                return "list the schedules";
            case 0x57:
                return "firmware version?";
            case 0x58:
                return "female health " + WtWatch.hex(Arrays.copyOfRange(p.array(), 0, p.remaining()));
            case 0x59:
                return "sync the sport data";
            case 0x5A:
                return "sport status from the app " + WtWatch.hex(Arrays.copyOfRange(p.array(), 0, p.remaining()));
            case 0x5C:
                return "Bluetooth mark?";
            default:
                for (Map.Entry<String, Integer> kind : KINDS.entrySet()) {
                    if (kind.getValue() == type) {
                        return "send your " + kind.getKey() + " records";
                    }
                }
                return String.format("command 0x%02x %s", type, WtWatch.hex(Arrays.copyOfRange(p.array(), 0, p.remaining())));
        }
    }

    private static String text(java.nio.ByteBuffer p, int length) {
        byte[] bytes = new byte[Math.min(length, p.remaining())];
        p.get(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static void le(java.io.ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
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
