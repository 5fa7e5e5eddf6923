/*
 * Receives broadcasts and passes each intent on to the single ReceiveHandle stored in handler.
 * Registration goes either through the system (register) or through LocalBroadcastManager
 * (registerLocal), and each must be undone with its matching unregister call. Both register
 * methods overwrite handler, so the most recent registration decides where intents go.
 */
package com.norsavo.blewatch.base.Broadcast

import receive.ReceiveHandle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 *service发给Activity的广播
 */
class ToActivityBroadcast : BroadcastReceiver() {
    @JvmField
    var handler: ReceiveHandle? = null
    override fun onReceive(context: Context, intent: Intent) {
        handler?.onIntent(intent)
    }

    fun register(handle: ReceiveHandle?, context: Context, intentFilter: IntentFilter?) {
        handler = handle
        // From API 33 a runtime-registered receiver must say whether it is exported; this one is
        // not, so other apps cannot deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this,intentFilter,Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, intentFilter)
        }
    }

    fun registerLocal(handle: ReceiveHandle?, context: Context?, intentFilter: IntentFilter?) {
        handler = handle
        LocalBroadcastManager.getInstance(context!!).registerReceiver(this, intentFilter!!)
    }

    fun unregisterLocal(context: Context?) {
        context?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }


}
