// Device stand-in: the one in-memory JieLi watch that the JieLi SDK replacement (com.jieli.*) works against.
package standin;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.task.contacts.DeviceContacts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The watch keeps its dial files, contacts, battery, firmware and 4G-module state here. The SDK replacement first
 * hands every command to the project's sendDataToDevice hook as a frame {@code FE DC BA op lenHi lenLo payload EF}
 * (a file block travels as offset, length and CRC of the block read from the file), then applies it to this state.
 * File names compare case-insensitively, as on the watch's FAT file system.
 */
public final class JlWatch {
    /** Result codes of watch operations; 0 is success. */
    public static final int OK = 0, ERR_NOT_CONNECTED = 1, ERR_SEND = 2, ERR_NOT_FOUND = 3, ERR_NO_SPACE = 4,
            ERR_IN_USE = 5, ERR_FILE = 6, ERR_ARG = 7, ERR_BUSY = 8, ERR_CANCELLED = 9, ERR_AUTH = 10;
    public static final int OP_AUTH = 0x01, OP_AUTH_ANSWER = 0x02, OP_INFO = 0x03, OP_POWER = 0x04,
            OP_FILES = 0x10, OP_FILE_BLOCK = 0x11, OP_SELECT = 0x12, OP_DELETE = 0x13, OP_BG = 0x14,
            OP_CONTACTS = 0x20, OP_CONTACTS_WRITE = 0x21, OP_OTA_BLOCK = 0x30, OP_NET_INFO = 0x40, OP_NET_BLOCK = 0x41;
    public static final int MAX_CONTACTS = 20, SCREEN_W = 240, SCREEN_H = 280;
    public static final long CAPACITY = 4L * 1024 * 1024;

    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "jl-watch");
        t.setDaemon(true);
        return t;
    });
    private static final byte[] PAIRING_KEY = "jl-watch-pairing-key".getBytes(StandardCharsets.US_ASCII);
    private static final JlWatch WATCH = new JlWatch();

    private final Map<String, FatFile> files = new LinkedHashMap<>();
    private final List<DeviceContacts> contacts = new ArrayList<>();
    private String current = "/WATCH1", background;
    private int battery = 85, firmwareVersion = 1, networkVersion = 1, expandMode;
    private boolean mandatoryUpgrade;

    private JlWatch() {
        put(new FatFile("WATCH1", "/WATCH1", 102400));
        put(new FatFile("WATCH2", "/WATCH2", 98304));
    }

    public static JlWatch get() {
        return WATCH;
    }

    /** Runs watch work off the caller's thread, one job at a time, as the link would. */
    public static void io(Runnable job) {
        IO.execute(job);
    }

    public static byte[] frame(int op, byte[] payload) {
        byte[] p = payload == null ? new byte[0] : payload;
        byte[] f = new byte[p.length + 7];
        f[0] = (byte) 0xFE; f[1] = (byte) 0xDC; f[2] = (byte) 0xBA; f[3] = (byte) op;
        f[4] = (byte) (p.length >> 8); f[5] = (byte) p.length;
        System.arraycopy(p, 0, f, 6, p.length);
        f[f.length - 1] = (byte) 0xEF;
        return f;
    }

    public static byte[] frame(int op, String text) {
        return frame(op, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The op of a frame, or -1 when the bytes are not one. */
    public static int op(byte[] f) {
        if (f == null || f.length < 7 || (f[0] & 0xFF) != 0xFE || (f[1] & 0xFF) != 0xDC || (f[2] & 0xFF) != 0xBA
                || (f[f.length - 1] & 0xFF) != 0xEF || ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) != f.length - 7) return -1;
        return f[3] & 0xFF;
    }

    public static byte[] payload(byte[] f) {
        byte[] p = new byte[f.length - 7];
        System.arraycopy(f, 6, p, 0, p.length);
        return p;
    }

    public static String message(int code) {
        switch (code) {
            case OK: return "ok";
            case ERR_NOT_CONNECTED: return "watch not connected";
            case ERR_SEND: return "sending to the watch failed";
            case ERR_NOT_FOUND: return "no such file on the watch";
            case ERR_NO_SPACE: return "not enough space on the watch";
            case ERR_IN_USE: return "file in use";
            case ERR_FILE: return "local file missing or unreadable";
            case ERR_ARG: return "bad argument";
            case ERR_BUSY: return "watch busy";
            case ERR_CANCELLED: return "cancelled";
            default: return "auth failed";
        }
    }

    /** The watch's answer to an auth challenge: HMAC-SHA256 with its pairing key, first 16 bytes. */
    public static byte[] sign(byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PAIRING_KEY, "HmacSHA256"));
            byte[] full = mac.doFinal(challenge), out = new byte[16];
            System.arraycopy(full, 0, out, 0, 16);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where a block-wise transfer sends its frames (the project's sendDataToDevice). */
    public interface Link {
        boolean send(BluetoothDevice device, byte[] data);
    }

    /** Told after each block; false stops the transfer. */
    public interface Step {
        boolean sent(long done, long total);
    }

    /** Sends total bytes from in block by block through the link: OK, ERR_FILE, ERR_SEND or ERR_CANCELLED. */
    public static int sendBlocks(Link link, BluetoothDevice device, int op, InputStream in, long total, int block,
                                 Step step) {
        long done = 0;
        byte[] buf = new byte[Math.max(block, 16)];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                CRC32 crc = new CRC32();
                crc.update(buf, 0, n);
                byte[] p = new byte[12];
                putInt(p, 0, (int) done); putInt(p, 4, n); putInt(p, 8, (int) crc.getValue());
                if (!link.send(device, frame(op, p))) return ERR_SEND;
                done += n;
                if (!step.sent(done, total)) return ERR_CANCELLED;
            }
        } catch (IOException e) {
            return ERR_FILE;
        }
        return OK;
    }

    /** The same for a whole file. */
    public static int sendFile(Link link, BluetoothDevice device, int op, File file, int block, Step step) {
        try (InputStream in = new FileInputStream(file)) {
            return sendBlocks(link, device, op, in, file.length(), block, step);
        } catch (IOException e) {
            return ERR_FILE;
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24); b[at + 1] = (byte) (v >> 16); b[at + 2] = (byte) (v >> 8); b[at + 3] = (byte) v;
    }

    private static String key(String path) {
        String p = path == null ? "" : path.trim();
        return (p.startsWith("/") ? p : "/" + p).toLowerCase(Locale.ROOT);
    }

    private void put(FatFile f) {
        files.put(key(f.getPath()), f);
    }

    /** A frame pushed by the watch over the link; a power frame carries the battery level. Returns its op. */
    public synchronized int onDeviceFrame(byte[] data) {
        int op = op(data);
        if (op == OP_POWER && data.length > 7) battery = Math.min(100, data[6] & 0xFF);
        return op;
    }

    public synchronized int getBattery() { return battery; }

    public synchronized void setBattery(int level) { battery = Math.max(0, Math.min(100, level)); }

    public synchronized List<FatFile> listFiles() { return new ArrayList<>(files.values()); }

    public synchronized FatFile find(String path) { return files.get(key(path)); }

    public synchronized FatFile currentDial() { return current == null ? null : find(current); }

    public synchronized long freeSpace() {
        long used = 0;
        for (FatFile f : files.values()) used += f.getSize();
        return CAPACITY - used;
    }

    /** Whether a file of this size fits, counting the space of a file it replaces. */
    public synchronized int canStore(String path, long size, boolean replace) {
        FatFile old = find(path);
        if (old != null && !replace) return ERR_IN_USE;
        return size <= freeSpace() + (old == null ? 0 : old.getSize()) ? OK : ERR_NO_SPACE;
    }

    public synchronized FatFile store(String path, long size) {
        String p = path.startsWith("/") ? path : "/" + path;
        FatFile f = new FatFile(p.substring(p.lastIndexOf('/') + 1), p, size);
        files.remove(key(p));
        put(f);
        return f;
    }

    public synchronized int select(String path) {
        FatFile f = find(path);
        if (f == null) return ERR_NOT_FOUND;
        current = f.getPath();
        return OK;
    }

    /** The dial on show can't be deleted; deleting the background file clears the background. */
    public synchronized int delete(String path) {
        FatFile f = find(path);
        if (f == null) return ERR_NOT_FOUND;
        if (f.getPath().equals(current)) return ERR_IN_USE;
        files.remove(key(path));
        if (f.getPath().equals(background)) background = null;
        return OK;
    }

    public synchronized int setBackground(String path) {
        FatFile f = find(path);
        if (f == null) return ERR_NOT_FOUND;
        background = f.getPath();
        return OK;
    }

    public synchronized String getBackground() { return background; }

    public synchronized List<DeviceContacts> readContacts() { return new ArrayList<>(contacts); }

    /** Replaces the contact list; at most MAX_CONTACTS, with distinct ids, each with a number and a name of up to 20 characters. */
    public synchronized int writeContacts(List<DeviceContacts> list) {
        if (list == null || list.size() > MAX_CONTACTS) return ERR_ARG;
        java.util.Set<Short> ids = new java.util.HashSet<>();
        for (DeviceContacts c : list) {
            if (c == null || !ids.add(c.getId()) || c.getMobile() == null || c.getMobile().isEmpty() || c.getMobile().length() > 20
                    || (c.getName() != null && c.getName().length() > 20)) return ERR_ARG;
        }
        contacts.clear();
        contacts.addAll(list);
        return OK;
    }

    public synchronized boolean isMandatoryUpgrade() { return mandatoryUpgrade; }

    public synchronized void setMandatoryUpgrade(boolean on) { mandatoryUpgrade = on; }

    /** 1 while a resource update is unfinished. */
    public synchronized int getExpandMode() { return expandMode; }

    public synchronized void setExpandMode(int mode) { expandMode = mode; }

    public synchronized int getFirmwareVersion() { return firmwareVersion; }

    /** A complete firmware image was written: the watch boots it and leaves forced-upgrade mode. */
    public synchronized void firmwareInstalled() {
        firmwareVersion++;
        mandatoryUpgrade = false;
    }

    public synchronized int getNetworkVersion() { return networkVersion; }

    public synchronized void networkFirmwareInstalled() { networkVersion++; }
}
