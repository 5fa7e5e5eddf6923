package com.norsavo.blewatch.base.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import com.norsavo.blewatch.base.Service.AlarmService

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.LogWriter

import ble.BluetoothUtil
import com.norsavo.blewatch.base.db.various.AppDatabaseDefinition
import com.raizlabs.android.dbflow.config.FlowManager
import common.LogConfig
import common.PreferenceUtil
import config.ServerConfig
import ota.OtaDataVm
import transfer.AppSettings
import util.FileUtil

import java.util.HashMap

/**
 * The SDK's entry point: initSdk joins its parts to the app, the other calls set it up.
 */
object SdkClient : IClient {
    lateinit var mApplication: Application

    /**
     * The Activity the user sees now, null while none is shown. Whether one is shown, and its name,
     * go to OtaDataVm, where the SDK reads whether the app is in the foreground.
     */
    var activity: Activity? = null

    private var writerStarted = false

    override fun initSdk(app: Application, isJl: Boolean): IClient {
        mApplication = app
        PreferenceUtil.getInstance().setJLWatch(app, isJl)
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {
                activity = a
                OtaDataVm.pageNameLive.value = a.javaClass.simpleName
                OtaDataVm.setShowingPage(true)
            }
            override fun onActivityPaused(a: Activity) {
                OtaDataVm.setShowingPage(false)
            }
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {
                if (activity === a) activity = null
            }
        })
        FileUtil.getInstance().setContext(app)
        network.RetrofitClient.init(app)
        FlowManager.init(app, AppDatabaseDefinition())
        BluetoothUtil.getInstance().init(app)
        BleBroadcast(app).onRegister()
        app.startService(Intent(app, AlarmService::class.java))
        Dt.d("SdkClient initSdk isJl=$isJl")
        return this
    }

    /**
     * Takes the server URLs from params ("SERVER_URL_TEST", "SERVER_URL_REL"); a missing one keeps
     * ServerConfig's.
     */
    override fun initParams(app: Application, params: HashMap<String, String>): IClient {
        AppSettings.SERVER_URL_TEST = params["SERVER_URL_TEST"] ?: ServerConfig.TEST_URL
        AppSettings.SERVER_URL_REL = params["SERVER_URL_REL"] ?: ServerConfig.CLOUD_URL
        return this
    }

    override fun setLogcat(isLog: Boolean): IClient {
        LogConfig.isConsoleLogEnabled = isLog
        return this
    }

    override fun setWriteLog(isLog: Boolean): IClient {
        LogConfig.isFileLogEnabled = isLog
        if (isLog && !writerStarted) {
            writerStarted = true
            LogWriter.getInstance().startWriter(mApplication.packageName)
        }
        return this
    }
}
