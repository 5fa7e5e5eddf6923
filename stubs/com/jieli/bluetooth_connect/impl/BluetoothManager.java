// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.impl;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth_connect.bean.BluetoothOption;
import com.jieli.bluetooth_connect.interfaces.callback.BluetoothEventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The classic (BR/EDR) side of the watch: pairing, followed through the system's bond broadcasts; callbacks on the main looper. */
public class BluetoothManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final BluetoothOption option;
    private final List<BluetoothEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private BroadcastReceiver bondReceiver;

    public BluetoothManager(Context context, BluetoothOption option) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.option = option == null ? BluetoothOption.createDefaultOption() : option;
    }

    public void registerBluetoothCallback(BluetoothEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    /** Pairs the device over the classic profiles: 1 when paired already, else 3 while pairing, then 1 or 0. */
    public boolean startConnectByBreProfiles(BluetoothDevice device) {
        if (device == null) return false;
        try {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                notifyStatus(device, 1);
                return true;
            }
            listenBonds();
            boolean started = device.createBond();
            notifyStatus(device, started ? 3 : 0);
            return started;
        } catch (SecurityException e) {
            notifyStatus(device, 0);
            return false;
        }
    }

    private synchronized void listenBonds() {
        if (bondReceiver != null) return;
        bondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (device == null || state == BluetoothDevice.BOND_BONDING) return;
                notifyStatus(device, state == BluetoothDevice.BOND_BONDED ? 1 : 0);
                if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDED && option.isReconnect()) {
                    startConnectByBreProfiles(device);
                }
            }
        };
        context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    private void notifyStatus(BluetoothDevice device, int status) {
        MAIN.post(() -> {
            for (BluetoothEventCallback cb : callbacks) cb.onBtDeviceConnectStatus(device, status);
        });
    }
}
