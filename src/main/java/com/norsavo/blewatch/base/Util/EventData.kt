/*
 * Holds process-wide LiveData flags for sync, connection, busy and paused state, plus helpers to
 * send in-app broadcasts and show toasts.
 */
package com.norsavo.blewatch.base.Util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object EventData {
    var syncing = MutableLiveData<Boolean>()

    var connected = MutableLiveData<Boolean>()

    var busy = MutableLiveData<Boolean>()

    var paused = MutableLiveData<Boolean>()

    fun resetAll()
    {
        // LiveData.setValue must run on the main thread, so resetAll must be called there.
        syncing.value = false
        connected.value = false
        busy.value = false
        paused.value = false
    }


    /**
     * 发送本地广播
     * @param context
     * @param data
     */
    @JvmStatic
    fun sendBroadcast(context: Context, data: Intent) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(data)
    }

    @JvmStatic
    fun showToast(context: Context, msg:String, mode: Int){
        if (!TextUtils.isEmpty(msg)){
            // An exception from Toast is logged and not rethrown.
            try {
                Toast.makeText(context, msg, mode).show()
            }catch (e: Exception){
                Dt.d("EventData showToast e:" + e.message)
            }
        }
    }
}
