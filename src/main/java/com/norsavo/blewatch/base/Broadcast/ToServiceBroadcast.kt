/*
 * Receives intents meant for the service and forwards each one to handler. register listens in two
 * places at once: local broadcasts with action "send.ble.data", and the system DownloadManager
 * completion broadcast. Both registrations share the same handler, and unregister removes both, so
 * unregister should only follow a register call.
 */
package com.norsavo.blewatch.base.Broadcast

import receive.ReceiveHandle

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Activity发给service的广播
 */
class ToServiceBroadcast : BroadcastReceiver() {
    @JvmField
    var handler: ReceiveHandle? = null
    override fun onReceive(context: Context, intent: Intent) {
        handler?.onIntent(intent)
    }

    fun register(handle: ReceiveHandle?, context: Context) {
        handler = handle
        //通过本地广播注册receiver
        val localIntentFilter = IntentFilter()
        localIntentFilter.addAction("send.ble.data")
        LocalBroadcastManager.getInstance(context).registerReceiver(this, localIntentFilter)
        //通过普通广播注册receiver
        var broadcastIntentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The download-complete broadcast is sent by the system's download component, not by this
        // app, so the receiver is exported from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                this, broadcastIntentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(this, broadcastIntentFilter)
        }
    }


    /**
     * Context.unregisterReceiver throws IllegalArgumentException if this receiver was never
     * registered with the system, which happens when register was not called first.
     */
    fun unregister(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        context.unregisterReceiver(this)
    }
}
