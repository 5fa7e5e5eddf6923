// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener;
import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.interfaces.rcsp.RcspCommandCallback;
import com.jieli.jl_rcsp.interfaces.watch.OnUpdateResourceCallback;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchCallback;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.WatchConfigure;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.model.base.CommandBase;
import com.jieli.jl_rcsp.model.device.BatteryInfo;
import com.jieli.jl_rcsp.model.device.DeviceInfo;
import com.jieli.jl_rcsp.model.response.TargetInfoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.JlWatch;

/**
 * The watch operations. The subclass names the watch (getConnectedDevice) and carries each command frame to it
 * (sendDataToDevice); the watch is the in-memory {@link JlWatch}, and results come on the main looper. A device can
 * be worked with once notifyBtDeviceConnection(device, 1) has run the watch's init for it.
 */
public abstract class WatchOpImpl {
    private static final int BLOCK = 4096;
    private final int deviceType;
    private final List<OnWatchCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile BluetoothDevice switched;
    private volatile String readyAddress;

    public WatchOpImpl(int deviceType) {
        this.deviceType = deviceType;
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void registerOnWatchCallback(OnWatchCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterOnWatchCallback(OnWatchCallback callback) {
        callbacks.remove(callback);
    }

    /** Makes device the one worked with; a device other than the last must run the watch init again. */
    public void switchConnectedDevice(BluetoothDevice device) {
        if (device == null || switched == null || !device.getAddress().equals(switched.getAddress())) readyAddress = null;
        switched = device;
    }

    /**
     * Status 1: the watch connected, so its init runs (the info frame goes out) and the callbacks hear the
     * outcome: forced upgrade, unfinished resources, or system ready with its battery. Other statuses: it left.
     */
    public void notifyBtDeviceConnection(BluetoothDevice device, int status) {
        if (device == null) return;
        if (status != 1) {
            if (device.getAddress().equals(readyAddress)) readyAddress = null;
            return;
        }
        JlWatch.io(() -> {
            JlWatch w = JlWatch.get();
            boolean sent = sendDataToDevice(device, JlWatch.frame(JlWatch.OP_INFO, new byte[]{(byte) deviceType}));
            if (sent) readyAddress = device.getAddress();
            boolean mandatory = w.isMandatoryUpgrade(), unfinished = w.getExpandMode() == 1;
            BatteryInfo power = new BatteryInfo(w.getBattery());
            JlWatch.MAIN.post(() -> {
                for (OnWatchCallback cb : callbacks) {
                    cb.onRcspInit(device, sent);
                    if (!sent) {
                        cb.onWatchSystemException(device, JlWatch.ERR_SEND);
                        cb.onWatchSystemInit(JlWatch.ERR_SEND);
                    } else if (mandatory) {
                        cb.onMandatoryUpgrade(device);
                    } else if (unfinished) {
                        cb.onResourceUpdateUnfinished(device);
                    } else {
                        cb.onWatchSystemInit(0);
                        cb.onDevicePower(device, power);
                    }
                }
            });
        });
    }

    /** Bytes the watch pushed over the link; a power frame updates the battery and is told to the callbacks. */
    public void notifyReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (JlWatch.get().onDeviceFrame(data) != JlWatch.OP_POWER) return;
        BatteryInfo power = new BatteryInfo(JlWatch.get().getBattery());
        JlWatch.MAIN.post(() -> {
            for (OnWatchCallback cb : callbacks) cb.onDevicePower(device, power);
        });
    }

    /** The connected watch's state, or null before its init. */
    public DeviceInfo getDeviceInfo() {
        if (!ready(getConnectedDevice())) return null;
        return new DeviceInfo(JlWatch.get().getExpandMode(), JlWatch.get().isMandatoryUpgrade());
    }

    public WatchConfigure getWatchConfigure(BluetoothDevice device) {
        if (!ready(device)) return null;
        return new WatchConfigure(JlWatch.SCREEN_W, JlWatch.SCREEN_H, JlWatch.MAX_CONTACTS, JlWatch.get().freeSpace());
    }

    /** Sends one command frame to device: OK, ERR_NOT_CONNECTED before the watch init, or ERR_SEND. */
    public final int sendRcspFrame(BluetoothDevice device, int op, byte[] payload) {
        if (!ready(device)) return JlWatch.ERR_NOT_CONNECTED;
        return sendDataToDevice(device, JlWatch.frame(op, payload)) ? JlWatch.OK : JlWatch.ERR_SEND;
    }

    private boolean ready(BluetoothDevice device) {
        return device != null && device.getAddress().equals(readyAddress);
    }

    private int send(int op, String text) {
        return sendRcspFrame(getConnectedDevice(), op, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public void listWatchList(OnWatchOpCallback<ArrayList<FatFile>> callback) {
        JlWatch.io(() -> {
            int code = send(JlWatch.OP_FILES, null);
            reply(callback, code, code == JlWatch.OK ? new ArrayList<>(JlWatch.get().listFiles()) : null);
        });
    }

    /** The dial on show. */
    public void getCurrentWatchInfo(OnWatchOpCallback<FatFile> callback) {
        JlWatch.io(() -> {
            int code = send(JlWatch.OP_FILES, null);
            FatFile f = code == JlWatch.OK ? JlWatch.get().currentDial() : null;
            reply(callback, code == JlWatch.OK && f == null ? JlWatch.ERR_NOT_FOUND : code, f);
        });
    }

    /** Shows the dial at path. */
    public void setCurrentWatchInfo(String path, OnWatchOpCallback<FatFile> callback) {
        JlWatch.io(() -> {
            int code = send(JlWatch.OP_SELECT, path);
            if (code == JlWatch.OK) code = JlWatch.get().select(path);
            reply(callback, code, JlWatch.get().find(path));
        });
    }

    /** Uses the file at path on the watch as the dial background. */
    public void enableCustomWatchBg(String path, OnWatchOpCallback<FatFile> callback) {
        JlWatch.io(() -> {
            int code = send(JlWatch.OP_BG, path);
            if (code == JlWatch.OK) code = JlWatch.get().setBackground(path);
            reply(callback, code, JlWatch.get().find(path));
        });
    }

    public void deleteWatchFile(String path, OnFatFileProgressListener listener) {
        JlWatch.MAIN.post(() -> listener.onStart(path));
        JlWatch.io(() -> {
            int code = send(JlWatch.OP_DELETE, path);
            int result = code == JlWatch.OK ? JlWatch.get().delete(path) : code;
            JlWatch.MAIN.post(() -> {
                if (result == JlWatch.OK) listener.onProgress(100f);
                listener.onStop(result);
            });
        });
    }

    /**
     * Copies the local file to the watch as "/" + its name, block by block with progress in percent; replace lets it
     * overwrite a watch file of that name.
     */
    public void createWatchFile(String filePath, boolean replace, OnFatFileProgressListener listener) {
        File file = new File(filePath == null ? "" : filePath);
        String watchPath = "/" + file.getName();
        JlWatch.MAIN.post(() -> listener.onStart(watchPath));
        JlWatch.io(() -> {
            BluetoothDevice device = getConnectedDevice();
            JlWatch w = JlWatch.get();
            int code = file.isFile() ? w.canStore(watchPath, file.length(), replace) : JlWatch.ERR_FILE;
            if (code == JlWatch.OK) code = send(JlWatch.OP_FILE_BLOCK, watchPath);
            if (code == JlWatch.OK) code = JlWatch.sendFile(this::sendDataToDevice, device, JlWatch.OP_FILE_BLOCK,
                    file, BLOCK, (done, total) -> {
                        JlWatch.MAIN.post(() -> listener.onProgress(100f * done / total));
                        return ready(device);
                    });
            if (code == JlWatch.ERR_CANCELLED) code = JlWatch.ERR_NOT_CONNECTED;
            if (code == JlWatch.OK) w.store(watchPath, file.length());
            int result = code;
            JlWatch.MAIN.post(() -> listener.onStop(result));
        });
    }

    /**
     * Installs a resource package (a zip) on the watch: each file goes to "/" + its name, while a firmware image
     * (.ufw) is unpacked beside the zip and its path given to onStop for the OTA that follows. Until the last file
     * is written the watch reports its resources unfinished.
     */
    public void updateWatchResource(String zipPath, OnUpdateResourceCallback callback) {
        JlWatch.io(() -> {
            BluetoothDevice device = getConnectedDevice();
            JlWatch w = JlWatch.get();
            File zip = new File(zipPath == null ? "" : zipPath);
            int code = zip.isFile() ? send(JlWatch.OP_FILE_BLOCK, zip.getName()) : JlWatch.ERR_FILE;
            String firmware = null;
            try (ZipFile zf = code == JlWatch.OK ? new ZipFile(zip) : null) {
                if (zf == null) throw new IOException(JlWatch.message(code));
                List<ZipEntry> entries = new ArrayList<>();
                long all = 0;
                for (ZipEntry e : Collections.list(zf.entries())) {
                    if (e.isDirectory()) continue;
                    entries.add(e);
                    if (!isFirmware(e)) all += Math.max(e.getSize(), 0);
                }
                int count = entries.size();
                long total = Math.max(all, 1);
                JlWatch.MAIN.post(() -> callback.onStart(zipPath, count));
                w.setExpandMode(1);
                long before = 0;
                for (int i = 0; i < count; i++) {
                    ZipEntry e = entries.get(i);
                    String name = new File(e.getName()).getName();
                    long size = Math.max(e.getSize(), 0);
                    try (InputStream in = zf.getInputStream(e)) {
                        if (isFirmware(e)) {
                            File out = new File(zip.getParentFile(), name);
                            try (OutputStream os = new FileOutputStream(out)) {
                                byte[] buf = new byte[8192];
                                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                            }
                            firmware = out.getPath();
                            continue;
                        }
                        int index = i;
                        long base = before;
                        code = w.canStore("/" + name, size, true);
                        if (code == JlWatch.OK) code = JlWatch.sendBlocks(this::sendDataToDevice, device,
                                JlWatch.OP_FILE_BLOCK, in, size, BLOCK, (done, length) -> {
                                    JlWatch.MAIN.post(() -> callback.onProgress(index, name, 100f * (base + done) / total));
                                    return ready(device);
                                });
                    }
                    if (code != JlWatch.OK) throw new IOException(JlWatch.message(code));
                    w.store("/" + name, size);
                    before += size;
                }
                w.setExpandMode(0);
                String result = firmware;
                JlWatch.MAIN.post(() -> callback.onStop(result));
            } catch (IOException e) {
                int result = code == JlWatch.OK ? JlWatch.ERR_FILE : code == JlWatch.ERR_CANCELLED ? JlWatch.ERR_NOT_CONNECTED : code;
                JlWatch.MAIN.post(() -> callback.onError(result, zipPath));
            }
        });
    }

    private static boolean isFirmware(ZipEntry e) {
        return e.getName().toLowerCase(Locale.ROOT).endsWith(".ufw");
    }

    /** Sends the command to the watch, which answers it in place (status 0 and its response). */
    public <T extends CommandBase<?, ?>> void sendRcspCommand(T command, RcspCommandCallback<T> callback) {
        JlWatch.io(() -> {
            BluetoothDevice device = getConnectedDevice();
            int code = command == null ? JlWatch.ERR_ARG : send(command.getOpCode(),
                    command.getParam() == null ? null : String.valueOf(command.getParam()));
            if (code == JlWatch.OK) answer(command);
            if (callback != null) JlWatch.MAIN.post(() -> {
                if (code == JlWatch.OK) callback.onCommandResponse(device, command);
                else callback.onErrCode(device, error(code));
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static void answer(CommandBase<?, ?> command) {
        CommandBase<Object, Object> c = (CommandBase<Object, Object>) command;
        if (c.getOpCode() == JlWatch.OP_INFO) c.setAnswer(0, new TargetInfoResponse(JlWatch.get().getBattery()));
        else c.setAnswer(JlWatch.ERR_ARG, null);
    }

    static BaseError error(int code) {
        return new BaseError(code, code, JlWatch.message(code));
    }

    private static <T> void reply(OnWatchOpCallback<T> callback, int code, T value) {
        if (callback == null) return;
        JlWatch.MAIN.post(() -> {
            if (code == JlWatch.OK) callback.onSuccess(value);
            else callback.onFailed(error(code));
        });
    }
}
