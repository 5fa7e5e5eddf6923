/*
 * The service hands nearly all of its work to BleServiceHelper. Its create, start, bind, unbind
 * and destroy callbacks are forwarded there, and as a ReceiveHandle it passes each received intent
 * to BleServiceHelper.onReceive. Bound clients get the service instance through LocalBinder and
 * call its connection and download methods directly. On create it also attaches itself to SmsImpl.
 */
package com.norsavo.blewatch.base.Service

import receive.ReceiveHandle

import common.TopExceptionHandler

import transfer.AppSettings

import ota.OtaDataVm

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.DownloadHelper
import com.norsavo.blewatch.base.vm.SportSyncVm

/**
 * Every intent received through ReceiveHandle is forwarded to BleServiceHelper.
 */
class BleService : Service(), ReceiveHandle {
    var binder: LocalBinder? = LocalBinder()
    override fun onBind(intent: Intent): IBinder? {
        // These three values are only logged; whether the helper's bind runs depends on
        // showNotifyIcon alone.
        val isForeground = OtaDataVm.isShowingPage()
        val code = Build.VERSION.SDK_INT
        val iconIsShow = AppSettings.showNotifyIcon
        Dt.d("BleService bind ,forehead=$isForeground, code=$code, notifyIcon=$iconIsShow")
        if (AppSettings.showNotifyIcon) BleServiceHelper.bind(this, intent)
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any throwable from the helper is reported to TopExceptionHandler instead of crashing the
        // service, and the default start result is still returned.
        try {
            val isForeground = OtaDataVm.isShowingPage()
            val code = Build.VERSION.SDK_INT
            Dt.d("BleService onStartCommand ,forehead=$isForeground, code=$code")
            BleServiceHelper.onStartCommand(this)
        } catch (throwable: Throwable) {
            TopExceptionHandler.getInstance(this).reportCrash(throwable, "onStartCommand-->")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent): Boolean {
        Dt.d("BleService onUnbind=" + SportSyncVm.syncStatusLiveData.value + ",sdk=" + Build.VERSION.SDK_INT)
        binder = null
        // Uses the same showNotifyIcon check as onBind before stopping the helper's foreground
        // service.
        if (AppSettings.showNotifyIcon) {
            BleServiceHelper.stopForegroundService(this)
        }
        return super.onUnbind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        Dt.d("BleService onCreate ,forehead=" + OtaDataVm.isShowingPage())
        //使service与连接类建立关联
        SmsImpl.instance?.attachService(this)
        BleServiceHelper.onCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is torn down after the framework's own onDestroy has run.
        BleServiceHelper.onDestroy(this)
        binder = null
    }

    fun clearSession() {
        // Does the same as pauseConnection; nothing happens when watchClient is null.
        BleServiceHelper.watchClient?.onDestroy()
    }

    fun pauseConnection() {
        BleServiceHelper.watchClient?.onDestroy()
    }

    fun resumeConnection() {
        BleServiceHelper.connectFromMac()
    }

    fun downloadDial(dialUrl: String?, fileName: String?, size: Int) {
        // When DownloadHelper.instance is null the call is skipped. Otherwise a null dialUrl or
        // fileName throws NullPointerException from !!.
        DownloadHelper.instance?.downloadFile(dialUrl!!, fileName!!, size)
    }

    /**
     * Reconnects the bound watch, or reports it connected when it already is.
     */
    fun sendBroadData() = BleServiceHelper.reconnectedMac()

    override fun onIntent(intent: Intent) {
        BleServiceHelper.onReceive(intent)
    }

    companion object {
        /**
         * The client of the watch that the service keeps connected.
         */
        val bluetoothUtil get() = BleServiceHelper.watchClient
    }

    /**
     * Lets a client in the same process reach this service instance directly and call its methods.
     */
    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }
}
