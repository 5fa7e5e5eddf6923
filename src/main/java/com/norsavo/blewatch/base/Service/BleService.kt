package com.norsavo.blewatch.base.Service

import receive.ReceiveHandle

import crash.CrashReporter

import notification.NotifyConfig

import appstate.ForeheadState

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.DialDownloader
import com.norsavo.blewatch.base.vm.SportSyncVm

/**
 * Every intent received through ReceiveHandle is forwarded to BleServiceManager.
 */
class BleService : Service(), ReceiveHandle {
    var binder: LocalBinder? = LocalBinder()
    override fun onBind(intent: Intent): IBinder? {
        val isForehead = ForeheadState.instance.isForehead
        val code = Build.VERSION.SDK_INT
        val iconIsShow = NotifyConfig.instance.isNotifyIconEnabled
        Dt.d("BleService bind ,forehead=$isForehead, code=$code, notifyIcon=$iconIsShow")
        // onUnbind checks the same setting. Each check reads it at call time, so the manager's
        // bind and unbind only pair up if the setting does not change between them.
        if (NotifyConfig.instance.isNotifyIconEnabled) BleServiceManager.instance.bind(this, intent)
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Failures in start are reported instead of thrown, so the default start result is still
        // returned.
        try {
            val isForehead = ForeheadState.instance.isForehead
            val code = Build.VERSION.SDK_INT
            Dt.d("BleService onStartCommand ,forehead=$isForehead, code=$code")
            BleServiceManager.instance.start(this)
        } catch (throwable: Throwable) {
            CrashReporter.get(this)?.report(throwable, "onStartCommand-->")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent): Boolean {
        Dt.d("BleService onUnbind=" + SportSyncVm.syncState() + ",sdk=" + Build.VERSION.SDK_INT)
        binder = null
        if (NotifyConfig.instance.isNotifyIconEnabled) {
            BleServiceManager.instance.unbind(this)
        }
        return super.onUnbind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        Dt.d("BleService onCreate ,forehead=" + ForeheadState.instance.isForehead)
        //使service与连接类建立关联
        BleConnection.getInstance()?.attach(this)
        BleServiceManager.instance.initialize(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BleServiceManager.instance.destroy(this)
        binder = null
    }

    fun clearSession() {
        BleServiceManager.instance.clear()
    }

    fun pauseConnection() {
        BleConnection.getInstance()?.pause()
    }

    fun resumeConnection() {
        BleConnection.getInstance()?.resume()
    }

    fun downloadDial(dialUrl: String?, fileName: String?, size: Int) {
        // Both dialUrl and fileName must be non-null, or this throws NullPointerException before
        // any download starts.
        DialDownloader.getInstance()?.download(dialUrl!!, fileName!!, size)
    }

    override fun onIntent(intent: Intent) {
        BleServiceManager.instance.handleIntent(intent)
    }

    /**
     * Hands the service object directly to a client bound in the same process.
     */
    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }
}
