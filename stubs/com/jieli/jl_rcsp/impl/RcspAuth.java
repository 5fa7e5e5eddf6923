// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.JlWatch;

/**
 * Authenticates a watch: startAuth sends a random challenge through the sender, and the watch answers with the
 * challenge signed by its pairing key over the link; that answer comes back through handleAuthData, where it is
 * checked. Bytes that are not an answer frame are ignored. Results come on the main looper.
 */
public class RcspAuth {
    /** Carries auth bytes to the watch; true when they were sent. */
    public interface AuthDataSender {
        boolean send(BluetoothDevice device, byte[] data);
    }

    public interface OnRcspAuthListener {
        /** Whether the auth component could start (it needs a sender). */
        void onInitResult(boolean ok);

        void onAuthSuccess(BluetoothDevice device);

        void onAuthFailed(BluetoothDevice device, int code, String message);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final AuthDataSender sender;
    private final OnRcspAuthListener listener;
    private final Map<String, byte[]> pending = new ConcurrentHashMap<>();

    public RcspAuth(AuthDataSender sender, OnRcspAuthListener listener) {
        this.sender = sender;
        this.listener = listener;
        JlWatch.MAIN.post(() -> listener.onInitResult(sender != null));
    }

    /** False when there is no device or the challenge could not be sent. */
    public boolean startAuth(BluetoothDevice device) {
        if (device == null || sender == null) return false;
        byte[] challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        pending.put(device.getAddress(), challenge);
        if (!sender.send(device, JlWatch.frame(JlWatch.OP_AUTH, challenge))) {
            pending.remove(device.getAddress());
            return false;
        }
        return true;
    }

    /** Drops a running auth; with report the listener hears that it failed. */
    public void stopAuth(BluetoothDevice device, boolean report) {
        if (device != null && pending.remove(device.getAddress()) != null && report) {
            JlWatch.MAIN.post(() -> listener.onAuthFailed(device, JlWatch.ERR_CANCELLED, "auth stopped"));
        }
    }

    public void handleAuthData(BluetoothDevice device, byte[] data) {
        if (device == null || JlWatch.op(data) != JlWatch.OP_AUTH_ANSWER) return;
        byte[] challenge = pending.remove(device.getAddress());
        if (challenge == null) return;
        boolean ok = Arrays.equals(JlWatch.payload(data), JlWatch.sign(challenge));
        JlWatch.MAIN.post(() -> {
            if (ok) listener.onAuthSuccess(device);
            else listener.onAuthFailed(device, JlWatch.ERR_AUTH, "the watch answered the challenge wrongly");
        });
    }
}
