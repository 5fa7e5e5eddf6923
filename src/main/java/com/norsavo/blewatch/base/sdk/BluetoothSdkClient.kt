/*
 * Implements IBluetooth as a process-wide singleton. It wraps adapter checks, companion-device
 * pairing with system bonding as a fallback, and a debounced BLE search whose main-thread handler
 * sends a one-second beat and ends the search after 15 seconds. Binding stores the watch MAC and
 * then either prompts the running BleService or binds it. Unbinding clears that state and releases
 * the service. The search beat reads mCtx, which searchDevices sets before it starts the beat. The
 * reconnect window lives in connectStartTime: retryConnect opens it, isRetryTimeout measures it,
 * and resetConnectTime closes it.
 */
package com.norsavo.blewatch.base.sdk

import common.PreferenceUtil
import util.FileUtil

import watch.WatchConnector

import transfer.DataTransfer
import search.BleSearchPresenter

import ble.ScanState
import ota.OtaDataVm

import ble.BluetoothUtil

import android.app.Activity
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.BluetoothDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.norsavo.blewatch.base.Model.BatteryModel
import com.norsavo.blewatch.base.Service.BleService
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.ThreadPoolUtil
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO
import com.norsavo.blewatch.base.vm.SportSyncVm
import com.norsavo.blewatch.base.vm.SyncStatus

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.regex.Pattern

class BluetoothSdkClient : IBluetooth {

    /**
     * Set only in searchDevices, before SEARCH_START is sent. SearchHandler reads it through
     * getInstance() on every beat, so beats can only follow a search that got a non-null context.
     */
    private lateinit var mCtx: Context
    /**
     * Time of the last accepted search, used for the 500 ms debounce in searchDevices.
     */
    private var searchTime = 0L
    /**
     * Bound to the main looper, so start and beat messages and their calls into BleSearchPresenter
     * run on the main thread.
     */
    private val handler = Looper.getMainLooper().let { SearchHandler(it) }

    override fun isOpenBluetooth(): Boolean {
        Dt.d("BluetoothSdkClient isOpenBluetooth entry")
        return BluetoothUtil.getInstance().isBluetoothEnabled()
    }

    override fun openBluetooth(context: Context?) {
        Dt.d("BluetoothSdkClient openBluetooth entry")
        context?.let { BluetoothUtil.getInstance().enableBluetooth(it) }
    }

    /**
     * Android 8.0+ 使用 CompanionDeviceManager 进行配对。
     */
    private var deviceManager: CompanionDeviceManager? = null

    /**
     * 直接在调用线程中执行任务的 [Executor]。
     */
    private val executor = Executor { it.run() }

    /**
     * 使用 [deviceManager].associate 发起配对请求。
     *
     * @param activity 用于启动 Intent 的 Activity
     * @param product  设备名称的正则匹配（即产品名）
     * @param mac      设备 MAC 地址
     * @param requestCode 回调请求码
     */
    override fun btSearchPair(activity: Activity, product: String, mac: String, requestCode: Int) {
        Dt.d("DataClient btSearchPair() entry,product=$product,mac=$mac,requestCode=$requestCode")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Kept in the field so unpairDevice can disassociate later. If getSystemService
            // returns null, both associate calls below are skipped through the safe call.
            deviceManager = activity.getSystemService(CompanionDeviceManager::class.java)
            Dt.d("DataClient btSearchPair() deviceManager =$deviceManager")

            // The product string is compiled as a regular expression, so regex metacharacters in
            // it take effect. An invalid pattern throws PatternSyntaxException from
            // Pattern.compile.
            val deviceFilter = BluetoothDeviceFilter.Builder()
                .setNamePattern(Pattern.compile(product))
                .setAddress(mac)
                .build()
            val request = AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(true)
                .build()

            // Android 13+ 版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The API 33 overload delivers callbacks on the given executor, which runs them
                // directly on the thread that invokes it.
                deviceManager?.associate(request, executor, object : CompanionDeviceManager.Callback() {
                        override fun onDeviceFound(chooserLauncher: IntentSender) {
                            Dt.d("DataClient btSearchPair() onDeviceFound entry.")
                            try {
                                DataClient.instance.getWatchBtMark()
                                // The chooser is launched only when a MAC is stored under
                                // prefMacKey; otherwise the found device is ignored.
                                if (null != PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
                                ) {
                                    // The system chooser result comes back to the activity's
                                    // onActivityResult under requestCode.
                                    activity.startIntentSenderForResult(
                                        chooserLauncher, requestCode, null, 0, 0, 0
                                    )
                                }
                            } catch (e: IntentSender.SendIntentException) {
                                Dt.d("DataClient btSearchPair() entry. SendIntentException=${e.message}")
                            }
                        }

                        override fun onFailure(error: CharSequence?) {
                            Dt.d("DataClient btSearchPair() onFailure entry. error=$error")
                        }

                        override fun onAssociationCreated(associationInfo: AssociationInfo) {
                            super.onAssociationCreated(associationInfo)
                            Dt.d("DataClient btSearchPair() onAssociationCreated entry. associationInfo=$associationInfo")
                            // Only this API 33+ path bonds after association. A null
                            // associatedDevice skips bonding, and the older branch below only
                            // logs.
                            val address = associationInfo.associatedDevice?.bluetoothDevice
                            address?.createBond()
                        }

                        override fun onAssociationPending(intentSender: IntentSender) {
                            super.onAssociationPending(intentSender)
                            Dt.d("DataClient btSearchPair() onAssociationPending entry. intentSender=$intentSender")
                        }
                    }
                )
            } else {
                // Android 8.x - 12
                deviceManager?.associate(request, object : CompanionDeviceManager.Callback() {
                        override fun onDeviceFound(chooserLauncher: IntentSender) {
                            Dt.d("DataClient btSearchPair() onDeviceFound entry.")
                            try {
                                DataClient.instance.getWatchBtMark()
                                if (null != PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
                                ) {
                                    activity.startIntentSenderForResult(
                                        chooserLauncher, requestCode, null, 0, 0, 0
                                    )
                                }
                            } catch (e: IntentSender.SendIntentException) {
                                Dt.d("DataClient btSearchPair() entry. SendIntentException=${e.message}")
                            }
                        }

                        override fun onFailure(error: CharSequence?) {
                            Dt.d("DataClient btSearchPair() onFailure entry. error=$error")
                        }

                        override fun onAssociationCreated(associationInfo: AssociationInfo) {
                            super.onAssociationCreated(associationInfo)
                            Dt.d("DataClient btSearchPair() onAssociationCreated entry. associationInfo=$associationInfo")
                        }

                        override fun onAssociationPending(intentSender: IntentSender) {
                            super.onAssociationPending(intentSender)
                            Dt.d("DataClient btSearchPair() onAssociationPending entry. intentSender=$intentSender")
                        }
                    }, null
                )
            }
        } else {
            // Android 8.0 以下，直接创建系统配对
            WatchConnector.getInstance().createBond()
        }
    }

    /**
     * 直接使用系统配对。
     */
    override fun btCreateBond(activity: Activity) {
        WatchConnector.getInstance().createBond()
    }

    override fun getBondStatus(): Int {
        return WatchConnector.getInstance().bondState
    }

    /**
     * Reads 0 while btMarkLiveData has no value yet.
     */
    val btMarkFlag: Int
        get() = DataTransfer.btMarkLiveData.value ?: 0

    /**
     * 解除 Android 8.0+ 配对。
     */
    fun unpairDevice() {
        // Disassociates only when a MAC is stored and deviceManager was set by an earlier
        // btSearchPair. After unbindDevice stores an empty MAC, this does nothing.
        val associatedMac =
            PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
        if (!TextUtils.isEmpty(associatedMac) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceManager?.disassociate(associatedMac)
        }
    }

    override fun searchDevices(
        context: Context?,
        searchListener: IUpdateSearch,
        filters: CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO>
    ) {
        Dt.d("BluetoothSdkClient startSearch entry, context=$context,searchListener=$searchListener")
        context?.let {
            mCtx = it
            // 防抖动：500ms 内不重复搜索
            if (System.currentTimeMillis() - searchTime > 500) {
                SportSyncVm.setBleStatus(BleStatus.BLE_NO_CONNECT)
                searchTime = System.currentTimeMillis()
                Dt.d("BluetoothSdkClient startSearch exec")
                BleSearchPresenter.getInstance(mCtx, searchListener, filters).startSearch()
                // Starts the handler's beat loop, which later finishes the search after 15
                // seconds.
                handler.sendEmptyMessage(SEARCH_START)
            } else {
                Dt.d("BluetoothSdkClient startSearch < 2s，ignore")
            }
        }
    }

    override fun stopSearch(context: Context?) {
        Dt.d("BluetoothSdkClient stopSearch entry, context=$context")
        // Dropping pending beats ends the loop, so no timeout finishSearch fires after an explicit
        // stop.
        handler.removeMessages(SEARCH_BEAT)
        BleSearchPresenter.getInstance(context).stopSearch()
    }

    override fun bindDevice(context: Context?, mac: String?) {
        val status = SportSyncVm.getBleStatus()
        Dt.d("BluetoothSdkClient bindDevice entry, mac=$mac, context=$context, status=$status")
        // Runs whatever the current status is: the MAC is stored and the service prompted or bound
        // each time.
        execBindDevice(mac, context, status)
        if (status != BleStatus.BLE_WATCH_CONNECTED && !TextUtils.isEmpty(mac)) {
        }
    }

    override fun unbindDevice(context: Context?) {
        Dt.d("BluetoothSdkClient unbindDevice entry ,context=$context")
        // Teardown order: report UNBIND, clear the stored MAC, delete files on a worker thread and
        // mark the watch uninitialised. Then, only if a binder is held, clear it and unbind and
        // stop the service.
        OtaDataVm.batteryLive.postValue(BatteryModel(BatteryStatus.UNBIND, ""))
        PreferenceUtil.getInstance().putString(SdkClient.mApplication, SportSyncVm.prefMacKey, "")
        ThreadPoolUtil.execRunnable {
            FileUtil.getInstance().deleteFiles()
        }
        OtaDataVm.setWatchInitStatus(false)
        if (DataTransfer.bleService != null) {
            DataTransfer.bleService = null
            SdkClient.mApplication.unbindService(DataTransfer.instance.serviceConnection)
            SdkClient.mApplication.stopService(Intent(context, BleService::class.java))
        }
    }

    override fun retryConnect() {
        // A new window opens only while connectStartTime is 0. Repeated calls keep the first start
        // time until resetConnectTime clears it.
        if (connectStartTime == 0L && (SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED || SportSyncVm.getBleStatus() != BleStatus.BLE_CONNECTED)) {
            Dt.d("BluetoothSdkClient retryConnect() entry , 开始一次新的重连")
            connectStartTime = System.currentTimeMillis()
        }
        Dt.d("BluetoothSdkClient retryConnect() entry ,connectStartTime=$connectStartTime")
        val binder = DataTransfer.bleService
        // With no bound service nothing is sent, and this method does not start the service.
        binder?.service?.sendBroadData()
    }

    /**
     * 观察 [SyncStatus] 变化。
     */
    override fun addBleStatusListener(owner: LifecycleOwner, observer: Observer<SyncStatus>) {
        Dt.d("BluetoothSdkClient addBleStatusListener entry, owner=${owner.javaClass.simpleName}")
        DataClient.instance.observeBleStatus(owner, observer)
    }

    fun addPairStatus(owner: LifecycleOwner, observer: Observer<Int>) {
        WatchConnector.getInstance().observeStatus(owner, observer)
    }

    private fun getRetryDuration(): Long {
        // 30 s window while a page is shown, otherwise DAEMON.
        return if (OtaDataVm.isShowingPage()) FOREHEAD else DAEMON
    }

    fun isRetryTimeout(): Boolean {
        // With connectStartTime at 0 the distance is the whole epoch time, so this reports a
        // timeout. Example: retry started at t, checked at t+31000 under short retry gives 31000
        // >= 30000, so true.
        val distance = System.currentTimeMillis() - connectStartTime
        // FOREHEAD or DAEMON, depending on whether OtaDataVm reports a page showing.
        val flag = distance >= getRetryDuration()
        Dt.d("BluetoothSdkClient isRetryTimeout() distance=$distance, flag=$flag")
        return flag
    }

    fun resetConnectTime() {
        // Closes the window so the next retryConnect opens a new one. Until then isRetryTimeout
        // reports a timeout, because the distance is measured from 0.
        connectStartTime = 0
    }

    /**
     * Returns the same direct-run executor that is passed to associate on API 33+.
     */
    fun getExecutor(): Executor {
        return executor
    }

    private fun execBindDevice(mac: String?, context: Context?, status: BleStatus?) {
        Dt.d("BluetoothSdkClient bindDevice entry")
        context?.let {
            // 1. 持久化绑定的 MAC
            PreferenceUtil.getInstance().putString(it, SportSyncVm.prefMacKey, mac)
            Dt.d("BluetoothSdkClient bindDevice exec, mac=$mac, binder=${DataTransfer.bleService}")
            // 2. 如果服务已启动，立即发送广播；否则启动服务
            val binder = DataTransfer.bleService
            // With no binder, or with a binder whose service is null, sent is null and the service
            // is bound instead.
            val sent = binder?.let { serviceBinder ->
                Dt.d("BluetoothSdkClient bindDevice sendBroadData entry, mac=$mac, context=$serviceBinder, status=$status")
                serviceBinder.service?.sendBroadData()
            }
            if (sent == null) {
                startBleService(it)
            }
        }
    }

    private fun startBleService(context: Context) {
        Dt.d("BluetoothSdkClient bindDevice startBleService() entry")
        // BIND_AUTO_CREATE creates BleService if it is not running, using the shared DataTransfer
        // connection that unbindDevice later releases.
        SdkClient.mApplication.bindService(
            Intent(context, BleService::class.java),
            DataTransfer.instance.serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Runs the search timer. SEARCH_START resets the start time, sets the searching flag and
     * schedules a beat after one second. Each beat reports the elapsed milliseconds and
     * reschedules itself until 15000 is reached.
     */
    class SearchHandler(looper: Looper) : Handler(looper) {
        private var startSearchTime = 0L

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SEARCH_START -> {
                    // Clears any earlier chain, so a restarted search never runs two beat loops at
                    // once.
                    removeMessages(SEARCH_BEAT)
                    startSearchTime = System.currentTimeMillis()
                    ScanState.setSearching(true)
                    sendEmptyMessageDelayed(SEARCH_BEAT, 1000)
                    Dt.d("BluetoothSdkClient SearchHandler msg=0")
                }

                SEARCH_BEAT -> {
                    // The handler is a nested, not inner, class, so it reaches the client's
                    // context through the singleton.
                    val mCtx = getInstance().mCtx
                    // Milliseconds since SEARCH_START, reported to BleSearchPresenter on each beat.
                    val distance = (System.currentTimeMillis() - startSearchTime).toInt()
                    Dt.d("BluetoothSdkClient SearchHandler msg=1 , distance=$distance")
                    BleSearchPresenter.getInstance(mCtx).setUiSearchTime(distance)
                    // Example: with start at t, the beat near t+15000 gives a distance of at least
                    // 15000, so the search is finished and no further beat is queued.
                    if (distance >= 15000) {
                        // 搜索已超过指定时间，主动超时
                        BleSearchPresenter.getInstance(mCtx).finishSearch()
                    } else {
                        sendEmptyMessageDelayed(SEARCH_BEAT, 1000)
                    }
                }
            }
        }
    }

    companion object {
        /** 30 秒：短重试间隔 */
        const val FOREHEAD = 30_000L
        /** 长重试间隔 */
        const val DAEMON = 315360000L
        /** 搜索消息：开始 */
        private const val SEARCH_START = 0
        /** 搜索消息：心跳 */
        private const val SEARCH_BEAT = 1
        /** 连续性重连时间戳 */
        private var connectStartTime = 0L

        private var instance: BluetoothSdkClient? = null

        /**
         * The first call creates the instance under the class lock, and the inner null check stops
         * two racing callers from both creating one.
         */
        @JvmStatic
        fun getInstance(): BluetoothSdkClient {
            return instance ?: synchronized(BluetoothSdkClient::class.java) {
                instance ?: BluetoothSdkClient().also { instance = it }
            }
        }
    }
}
