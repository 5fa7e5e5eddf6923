// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_rcsp.interfaces.OnOperationCallback;
import com.jieli.jl_rcsp.interfaces.network.OnNetworkListener;
import com.jieli.jl_rcsp.interfaces.network.OnNetworkOTACallback;
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkInfo;
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkOTAState;
import com.jieli.jl_rcsp.model.network.OTAParam;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.JlWatch;

/** The watch's 4G module: its info and its OTA, through the watch operations it is bound to. */
public class NetworkOpImpl {
    /** The module writes each firmware block to its flash before it takes the next one. */
    private static final int FLASH_MS = 40;
    private static NetworkOpImpl instance;
    private final WatchOpImpl op;
    private final List<OnNetworkListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running, cancel;

    private NetworkOpImpl(WatchOpImpl op) {
        this.op = op;
    }

    /** The one instance for op. */
    public static synchronized NetworkOpImpl instance(WatchOpImpl op) {
        if (instance == null || instance.op != op) instance = new NetworkOpImpl(op);
        return instance;
    }

    public void addOnNetworkListener(OnNetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** Stops a running OTA and forgets the listeners; the next instance() makes a new one. */
    public void destroy() {
        cancel = true;
        listeners.clear();
        synchronized (NetworkOpImpl.class) {
            if (instance == this) instance = null;
        }
    }

    public boolean isNetworkOTA() {
        return running;
    }

    /** Asks the watch for its 4G module info; the listeners get it, the callback gets true. */
    public void queryNetworkInfo(BluetoothDevice device, OnOperationCallback<Boolean> callback) {
        JlWatch.io(() -> {
            int code = op.sendRcspFrame(device, JlWatch.OP_NET_INFO, null);
            NetworkInfo info = new NetworkInfo(JlWatch.get().getNetworkVersion(), running);
            JlWatch.MAIN.post(() -> {
                if (code != JlWatch.OK) {
                    if (callback != null) callback.onFailed(WatchOpImpl.error(code));
                    return;
                }
                for (OnNetworkListener l : listeners) l.onNetworkInfo(device, info);
                if (callback != null) callback.onSuccess(true);
            });
        });
    }

    /**
     * Sends the firmware file to the 4G module block by block (each written to its flash, FLASH_MS) with progress in
     * percent; the module then runs the new version.
     */
    public void startNetworkOTA(BluetoothDevice device, OTAParam param, OnNetworkOTACallback callback) {
        File file = new File(param == null || param.getPath() == null ? "" : param.getPath());
        if (running || !file.isFile()) {
            int code = running ? JlWatch.ERR_BUSY : JlWatch.ERR_FILE;
            JlWatch.MAIN.post(() -> callback.onError(code, JlWatch.message(code) + ": " + file.getPath()));
            return;
        }
        running = true;
        cancel = false;
        JlWatch.io(() -> {
            int code = op.sendRcspFrame(device, JlWatch.OP_NET_BLOCK, file.getName().getBytes());
            if (code == JlWatch.OK) {
                state(device, NetworkOTAState.START, 0);
                JlWatch.MAIN.post(callback::onStart);
                int[] last = {-1};
                code = JlWatch.sendFile(op::sendDataToDevice, device, JlWatch.OP_NET_BLOCK, file, 4096, (done, total) -> {
                    int p = (int) (100 * done / Math.max(total, 1));
                    if (p != last[0]) {
                        last[0] = p;
                        state(device, NetworkOTAState.PROGRESS, p);
                        JlWatch.MAIN.post(() -> callback.onProgress(p));
                    }
                    try {
                        Thread.sleep(FLASH_MS);
                    } catch (InterruptedException e) {
                        return false;
                    }
                    return !cancel;
                });
            }
            if (code == JlWatch.OK) JlWatch.get().networkFirmwareInstalled();
            running = false;
            int result = code;
            state(device, code == JlWatch.OK ? NetworkOTAState.FINISH
                    : code == JlWatch.ERR_CANCELLED ? NetworkOTAState.CANCEL : NetworkOTAState.ERROR, 100);
            JlWatch.MAIN.post(() -> {
                if (result == JlWatch.OK) callback.onStop();
                else if (result == JlWatch.ERR_CANCELLED) callback.onCancel();
                else callback.onError(result, JlWatch.message(result));
            });
        });
    }

    /** Stops the running OTA; fails when none runs. */
    public void cancelNetworkOTA(BluetoothDevice device, OnOperationCallback<Boolean> callback) {
        boolean was = running;
        cancel = true;
        JlWatch.MAIN.post(() -> {
            if (callback == null) return;
            if (was) callback.onSuccess(true);
            else callback.onFailed(WatchOpImpl.error(JlWatch.ERR_ARG));
        });
    }

    private void state(BluetoothDevice device, int state, int progress) {
        NetworkOTAState s = new NetworkOTAState(state, progress);
        JlWatch.MAIN.post(() -> {
            for (OnNetworkListener l : listeners) l.onNetworkOTAState(device, s);
        });
    }
}
