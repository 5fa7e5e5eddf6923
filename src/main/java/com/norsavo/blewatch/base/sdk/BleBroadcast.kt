/*
 * Listens for system Bluetooth broadcasts and turns them into reconnect calls on
 * `BluetoothSdkClient`. `onRegister` builds the filter for adapter state changes and ACL connect
 * and disconnect events. `onReceive` clears the sport sync stop-connect flag on every event. It
 * retries the connection when the adapter turns on, resets the connect time and retries on ACL
 * connect, and on ACL disconnect does both only when no OTA error is reported and the camera is
 * not open. `unRegister` must pair with an earlier `onRegister` on the same context.
 */
package com.norsavo.blewatch.base.sdk

import transfer.DataTransfer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.vm.SportSyncVm

class BleBroadcast(private var context: Context?) : BroadcastReceiver() {
    private var mIntentFilter: IntentFilter? = null
    /**
     * Each read builds a new filter and overwrites `mIntentFilter`, so the stored filter is always
     * the one most recently handed out.
     */
    private val intentFilter: IntentFilter?
        get() {
            mIntentFilter = IntentFilter()
            mIntentFilter?.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
            mIntentFilter?.addAction("android.bluetooth.device.action.ACL_CONNECTED")
            mIntentFilter?.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
            return mIntentFilter
        }

    override fun onReceive(context: Context, intent: Intent) {
        SportSyncVm.setStopConnect(false)
        Dt.d("BleBroadcast onReceive entry:" + intent.action)
        if (intent.action == "android.bluetooth.adapter.action.STATE_CHANGED") {

            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            Dt.d("BleBroadcast ACTION_STATE_CHANGED state=$state")
            // Other states, such as turning off, are logged without further action.
            if (state == BluetoothAdapter.STATE_ON) {
                BluetoothSdkClient.getInstance()?.retryConnect()
            }
        } else if (intent.action == "android.bluetooth.device.action.ACL_CONNECTED") {
            //重置连接时间
            BluetoothSdkClient.getInstance()?.resetConnectTime()
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            Dt.d("BleBroadcast ACTION_ACL_CONNECTED device.getType()=" + device?.type)
            BluetoothSdkClient.getInstance()?.retryConnect()
        } else if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
            val isOta = DataClient.instance.isOtaError()
            val isTakePhoto = DataTransfer.cameraLiveData.value == CameraAction.OPEN
            Dt.d("BleBroadcast ACTION_ACL_DISCONNECTED entry.ota = $isOta")
            // Reconnecting is skipped while an OTA error is reported or while the camera is open.
            if (!isOta && !isTakePhoto) {
                //重置连接时间
                BluetoothSdkClient.getInstance()?.resetConnectTime()
                BluetoothSdkClient.getInstance()?.retryConnect()
            }
        }
    }

    fun onRegister() {
        val intentFilter = intentFilter
        if (intentFilter != null) {
            // From API 33 the receiver is registered as not exported. System broadcasts still
            // arrive, but other apps cannot send to it.
            if (Build.VERSION.SDK_INT >= 33) {
                context?.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context?.registerReceiver(this, intentFilter)
            }
        }
    }

    fun unRegister() {
        // `unregisterReceiver` throws `IllegalArgumentException` if this receiver is not currently
        // registered on that context.
        context?.unregisterReceiver(this)
    }
}
