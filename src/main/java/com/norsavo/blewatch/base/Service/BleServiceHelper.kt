/*
 * Keeps a watch's Bluetooth link and its status notification in step for a BleService. onCreate
 * picks a connector and calls registerService, which loads the stored MAC and connects. Each
 * status reported through connectCallback goes to startForegroundForState, which may first ask for
 * notification permission; sendNotifyByStatus then records the status in SportSyncVm and posts
 * MSG_NOTIFY_ON or MSG_NOTIFY_OFF to a main-thread handler. The handler reposts notification 67
 * only when notificationState changes, and on the off message it retries the connection unless an
 * OTA is under way. onCreate must run first, because watchClient starts null and every later call
 * on it is skipped until then.
 */
package com.norsavo.blewatch.base.Service

import common.TopExceptionHandler
import common.PreferenceUtil

import ble.BluetoothUtil
import ble.StatusCallback
import ble.BluetoothUtilImpl
import ble.BleOperator

import watch.FunctionManager
import ota.UpgradeViewModel
import watch.WatchConnector

import notification.BleNotificationFactory

import transfer.DataTransfer
import transfer.AppSettings

import ota.OtaDataVm

import Weldalor.CommandConfig

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils

import androidx.core.app.NotificationManagerCompat

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.polidea.rxandroidble2.RxBleConnection
import com.norsavo.blewatch.base.Broadcast.ToServiceBroadcast
import com.norsavo.blewatch.base.Model.ContactModel
import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.Util.DownloadHelper
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.db.LoadDataUtil
import com.norsavo.blewatch.base.sdk.BleStatus
import com.norsavo.blewatch.base.sdk.BleStatus.BLE_CONNECTED
import com.norsavo.blewatch.base.sdk.BleStatus.BLE_FAILURE
import com.norsavo.blewatch.base.sdk.BleStatus.BLE_NO_CONNECT
import com.norsavo.blewatch.base.sdk.BleStatus.BLE_WATCH_CONNECTED
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient
import com.norsavo.blewatch.base.sdk.DataClient
import com.norsavo.blewatch.base.sdk.ProgressHudModel
import com.norsavo.blewatch.base.sdk.SdkClient
import com.norsavo.blewatch.base.vm.SportSyncVm

object BleServiceHelper {

    private val TAG = BleServiceHelper::class.java.simpleName

    private val viewModel = SportSyncVm

    /**
     * Set by onCreate from either WatchConnector or BluetoothUtilImpl. While it is null, connect,
     * onDestroy and notifyConnectStatus calls do nothing.
     */
    var watchClient: BleOperator? = null

    private var toServiceBroadcast: ToServiceBroadcast? = null

    /**
     * Filled by loadMac from preferences and read only by connectFromMac. A null or empty value
     * makes connectFromMac log and return.
     */
    private var mac: String? = null

    const val MSG_RECONNECT: Int = 1

    /**
     * These codes serve both as handler message codes and as the values kept in notificationState,
     * so a comparison there tells which notification variant was last posted.
     */
    const val MSG_NOTIFY_OFF: Int = 4
    const val MSG_NOTIFY_ON: Int = 5

    /**
     * Every status that watchClient reports for a connect request goes through onBluetoothState.
     */
    private val connectCallback = StatusCallback { onBluetoothState(it) }

    /**
     * A single instance is reused for every delayed retry posted by reconnectedMac.
     */
    private val retryConnectTask: Runnable = Runnable { retryConnect() }


    /**
     * Undoes registerService and onCreate. The null-checked calls let it run even if neither of
     * them ran.
     */
    fun onDestroy(service: BleService) {
        Dt.d("$TAG onDestroy() entry")
        toServiceBroadcast?.unregister(service)
        watchClient?.onDestroy()
    }

    /**
     * Acts only on Android 10 and above, with foregroundService set and overlay permission
     * granted. After one second it shows the connected notification if the watch is connected, and
     * the disconnected one for any other status.
     */
    fun onStartCommand(service: BleService?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.foregroundService && service != null) {
            val overLays = Settings.canDrawOverlays(service)
            Dt.d("$TAG onStartCommand ,overLays=$overLays")
            if (overLays) {
                val state = if (viewModel != null) {
                    SportSyncVm.getBleStatus()
                } else {
                    null
                }
                if (state == BLE_WATCH_CONNECTED) {
                    handler?.sendEmptyMessageDelayed(MSG_NOTIFY_ON, 1000)
                } else {
                    handler?.sendEmptyMessageDelayed(MSG_NOTIFY_OFF, 1000)
                }
            }
        }
    }

    @Suppress("deprecation")
    fun registerService(service: BleService) {
        toServiceBroadcast = ToServiceBroadcast().apply {
            register(service, service)
        }
        // SMS handling starts only when both the stored "notificationState" flag and the "message"
        // notification setting are on. The flag defaults to false when nothing has been stored.
        if (PreferenceUtil.getInstance().getBoolean(SdkClient.mApplication, "notificationState", false)
            && LoadDataUtil.newInstance().getNotificationAble("message")
        ) {
            Dt.d("$TAG registerService startSmsService()")
            SmsImpl.instance?.startSmsService()
        }
        // Must come before connectFromMac, which reads the mac field that this call fills.
        loadMac()
        Dt.d("registerService local mac = $mac")
        connectFromMac()
    }

    fun stopForegroundService(service: BleService) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.stopForeground(true)
        }
        // Records the status as not connected and posts MSG_NOTIFY_OFF. That message may retry the
        // connection and repost notification 67 with the disconnected variant.
        sendNotifyByStatus(BLE_NO_CONNECT)
    }

    fun bind(service: BleService, intent: Intent) {
        val sdkInt = Build.VERSION.SDK_INT
        // On Q and above with foregroundService set, startForeground runs whether or not overlays
        // are allowed. Overlay permission only adds the startForegroundService call and the
        // delayed off message.
        if (sdkInt >= Build.VERSION_CODES.Q && AppSettings.foregroundService) {
            val overLays = Settings.canDrawOverlays(service)
            Dt.d("$TAG bind ,overLays=$overLays")
            if (overLays) {
                service.startForegroundService(intent)
                handler.sendEmptyMessageDelayed(MSG_NOTIFY_OFF, 1000)
            }
            // From API level 34 the three-argument overload is used, so a service type is passed.
            if (sdkInt < 34) {
                service.startForeground(
                    67,
                    BleNotificationFactory.getInstance().create(SdkClient.mApplication, false)
                )
            } else {
                // 1 is the data sync foreground service type
                service.startForeground(
                    67,
                    BleNotificationFactory.getInstance().create(SdkClient.mApplication, false),
                    1
                )
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_NOTIFY_OFF, 1000)
        }
    }

    /**
     * Takes effect only when an OTA is unfinished. In that case it resumes the upgrade through
     * otaGoUpgrade, unless an upgrade manager exists and reports a device OTA already running. The
     * mac argument is only logged.
     */
    fun startReconnect(mac: String) {
        Dt.d("$TAG startReconnect entry ,mac=$mac")
        if (OtaDataVm.hasOtaUnFinish(SdkClient.mApplication)) {
            val jlOtaManager = UpgradeViewModel.getInstance()
            if (jlOtaManager == null || jlOtaManager.isDevOta().not()) {
                OtaDataVm.otaGoUpgrade()
            }
        }
    }

    /**
     * In firmware status the stored MAC passes through formatMacAddress. If nothing is stored
     * there, mac keeps its previous value. In the other branch mac is overwritten with whatever
     * getString returns, null included.
     */
    private fun loadMac() {
        if (OtaDataVm.isFirmwareStatus()) {
            val otaMac = PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
            otaMac?.let {
                mac = OtaDataVm.formatMacAddress(it)
            }
            Dt.d("$TAG reconnectedMac() otaMandatoryUpgrade otaMac=$otaMac, mac=$mac")
        } else {
            mac = PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
            Dt.d("$TAG reconnectedMac() mac=$mac")
        }
    }

    /**
     * Null when watchClient is null. reconnectedMac sends that case to its empty else branch.
     */
    val connectionState: RxBleConnection.RxBleConnectionState?
        get() = watchClient?.getConnectState()


    /**
     * DISCONNECTED or DISCONNECTING reloads the MAC and connects again. CONNECTING schedules
     * retryConnect after 2 s. CONNECTED announces BLE_WATCH_CONNECTED again. The exception is when
     * isJLWatch is true and watch init has not succeeded; then initWatchManager runs instead.
     */
    fun reconnectedMac() {
        val state = connectionState
        Dt.d("$TAG reconnectedMac() entry ，state=${state?.name},id=${watchClient?.hashCode() ?: 0}, bleState=${SportSyncVm.getBleStatus()}")
        when (state) {
            RxBleConnection.RxBleConnectionState.DISCONNECTED, RxBleConnection.RxBleConnectionState.DISCONNECTING -> {
                Dt.d("$TAG reconnectedMac() entry ，initDeviceMac")
                loadMac()
                connectFromMac()
            }
            RxBleConnection.RxBleConnectionState.CONNECTING -> {
                handler.postDelayed(retryConnectTask, 2000)
            }
            RxBleConnection.RxBleConnectionState.CONNECTED -> {
                if (PreferenceUtil.getInstance().isJLWatch(SdkClient.mApplication)) {//jl
                    val success = OtaDataVm.isWatchInitSucc()
                    Dt.d("$TAG reconnectedMac() entry ，success=$success")
                    if (success) {
                        watchClient?.notifyConnectStatus(BLE_WATCH_CONNECTED)
                    } else {
                        DataClient.instance.initWatchManager()
                    }
                } else {
                    watchClient?.notifyConnectStatus(BLE_WATCH_CONNECTED)
                }
            }
            else -> {}
        }
    }

    /**
     * Does nothing while the status is BLE_WATCH_CONNECTED or BLE_CONNECTED, or when no
     * BluetoothSdkClient exists. Once the client reports a retry timeout, it sets the stop-connect
     * flag instead of retrying.
     */
    private fun retryConnect() {
        Dt.d("$TAG ListenerBleStatus observeSyncStatus retryConnect() entry")
        if (SportSyncVm.getBleStatus() != BLE_WATCH_CONNECTED && SportSyncVm.getBleStatus() != BLE_CONNECTED) {
            Dt.d("$TAG ListenerBleStatus observeSyncStatus ")
            val client = BluetoothSdkClient.getInstance()
            if (client != null) {
                if (client.isRetryTimeout()) {
                    SportSyncVm.setStopConnect(true)
                } else {
                    BluetoothSdkClient.getInstance()?.retryConnect()
                }
            }
        }
    }

    /**
     * Locks on the BleServiceHelper object, so calls from registerService and reconnectedMac
     * cannot interleave. It has three silent or logged exits: an empty MAC, Bluetooth turned off,
     * or a null watchClient, and the last one is not logged.
     */
    @Synchronized
    fun connectFromMac() {
        val address = mac
        if (TextUtils.isEmpty(address).not()) {
            val ble = BluetoothUtil.getInstance()
            if (ble.isBluetoothEnabled()) {
                watchClient?.connect(address, connectCallback)
            } else {
                Dt.d("$TAG  connectFromMac() isEnable false")
            }
        } else {
            Dt.d("$TAG  connectFromMac() mac == null")
        }
    }

    /**
     * Only the BluetoothUtilImpl branch also calls observeBleStatus. Either connector gets the
     * same SportSyncVm.
     */
    fun onCreate(service: BleService) {
        val isJLWatch = PreferenceUtil.getInstance().isJLWatch(service)
        if (isJLWatch) {
            Dt.d("$TAG onCreate isJLWatch true")
            watchClient =
                WatchConnector.getInstance().init(SdkClient.mApplication, viewModel)
        } else {
            Dt.d("$TAG onCreate isJLWatch false")
            watchClient =
                BluetoothUtilImpl.getInstance().init(SdkClient.mApplication, viewModel)
            BluetoothUtilImpl.getInstance().observeBleStatus()
        }

        // postValue delivers the cleared title and contacts on the main thread later, so observers
        // may see them after registerService has begun connecting.
        DataTransfer.titleLiveData.postValue("")
        FunctionManager.getInstance()?.contactsLiveData?.postValue(mutableListOf<ContactModel>())

        registerService(service)
    }

    private fun onBluetoothState(state: BleStatus) {
        Dt.d("$TAG iBluetoothState state  = ${state.name}")
        // Every reported status, repeated ones included, goes through the permission check and the
        // status update.
        startForegroundForState(state)
        if (state.name != SportSyncVm.getBleStatus().name) {
        } else {
        }
    }

    /**
     * Only three statuses act. BLE_FAILURE is stored as BLE_NO_CONNECT, so BLE_FAILURE results in
     * status BLE_NO_CONNECT and MSG_NOTIFY_OFF. Any other status, such as BLE_CONNECTED, is only
     * logged.
     */
    private fun sendNotifyByStatus(status: BleStatus) {
        Dt.d("$TAG sendNofifyByStatus() state  = ${status.name}")
        if (status == BLE_WATCH_CONNECTED) {
            SportSyncVm.setBleStatus(BLE_WATCH_CONNECTED)
            handler.sendEmptyMessage(MSG_NOTIFY_ON)
        } else if (status == BLE_FAILURE || status == BLE_NO_CONNECT) {
            SportSyncVm.setBleStatus(BLE_NO_CONNECT)
            handler.sendEmptyMessage(MSG_NOTIFY_OFF)
        }
    }

    /**
     * On Q and above with a page shown and no permission yet, the status is applied through the
     * callback once the user answers; with no page it is applied at once. Exceptions are logged
     * and not rethrown.
     */
    private fun startForegroundForState(state: BleStatus) {
        try {
            Dt.d("$TAG iBluetoothState startForeground  BLE_FAILURE code=${Build.VERSION.SDK_INT}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SdkClient.activity?.let {
                    if (XXPermissions.isGranted(it, "android.permission.POST_NOTIFICATIONS")) {
                        sendNotifyByStatus(state)
                    } else {
                        XXPermissions.with(it)
                            .permission("android.permission.POST_NOTIFICATIONS")
                            .request(NotificationPermissionCallback(state))
                    }
                } ?: sendNotifyByStatus(state)

            } else {
                sendNotifyByStatus(state)
            }
        } catch (e: Exception) {
            // If the exception comes before sendNotifyByStatus, SportSyncVm keeps its old status
            // and no notify message is posted.
            TopExceptionHandler.getInstance(SdkClient.mApplication)
                .reportCrash(e, "$TAG iBluetoothState false state  = ${state.name}")
        }
    }

    /**
     * Holds the status from the moment the permission request was made, not the current status
     * when the user answers. Both answers apply it.
     */
    class NotificationPermissionCallback constructor(private val status: BleStatus) :
        OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            sendNotifyByStatus(status)
        }

        /**
         * On denial the status is still applied, and a toast is shown.
         */
        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
            sendNotifyByStatus(status)
            SmsImpl.instance?.showToast(SdkClient.mApplication.getString(
                R.string.permission_error))
        }
    }

    /**
     * -1 matches neither message code, so the first ON or OFF message always posts. The value
     * changes only while updateNotification is true.
     */
    var notificationState: Int = -1

    /**
     * Bound to the main looper, so every message below is handled on the UI thread.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Dt.d("$TAG handleMessage msg=${msg.what}")
            // Drops any still-pending messages with the same code. For example, OFF messages
            // queued by both bind and onStartCommand within one second are handled once.
            removeMessages(msg.what)
            when (msg.what) {
                // msg.obj must be a non-null String, or the cast throws. The OTA upgrade status is
                // set to true before the MAC is checked. An empty MAC falls back to the stored
                // one, and startReconnect runs only with a non-empty value.
                MSG_RECONNECT -> {
                    OtaDataVm.setOtaUpgradeStatus(SdkClient.mApplication, true)
                    var otaMac = msg.obj as String
                    if (TextUtils.isEmpty(otaMac)) {
                        otaMac = PreferenceUtil.getInstance()
                            .getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
                    }
                    if (!TextUtils.isEmpty(otaMac)) {
                        startReconnect(otaMac)
                    }
                }
                MSG_NOTIFY_OFF -> {
                    Dt.d("$TAG handleMessage notify NOTIFICATION_FLAG_OFF")
                    //SDK升级中 不尝试重连
                    val isOtaError = DataClient.instance.isOtaError()
                    val otaUpgrading = (OtaDataVm.otaUpgradingLive.value == true)
                    if (isOtaError.not() && otaUpgrading.not()) {
                        retryConnect()
                    }
                    // Reposts only on a change. For example, OFF, OFF, ON posts the disconnected
                    // variant, skips the second OFF, then posts the connected variant.
                    if (AppSettings.updateNotification) {
                        if (notificationState != MSG_NOTIFY_OFF) {
                            notificationState = MSG_NOTIFY_OFF
                            SdkClient.mApplication.let {
                                // Uses the same id 67 as startForeground in bind, so this replaces
                                // that notification rather than adding a second one.
                                NotificationManagerCompat.from(it).apply {
                                    this.notify(
                                        67,
                                        BleNotificationFactory.getInstance().create(it, false)
                                    )
                                }
                            }
                        }
                    }

                }
                MSG_NOTIFY_ON -> {
                    Dt.d("$TAG handleMessage notify NOTIFICATION_FLAG_ON")
                    // Runs before the notification check, so the connect time is reset even when
                    // updateNotification is false.
                    BluetoothSdkClient.getInstance()?.resetConnectTime()
                    if (AppSettings.updateNotification) {
                        if (notificationState != MSG_NOTIFY_ON) {
                            notificationState = MSG_NOTIFY_ON
                            SdkClient.mApplication.let {
                                val notificationManager = NotificationManagerCompat.from(it)
                                Dt.d("$TAG handleMessage notify notificationManager=${notificationManager}")
                                notificationManager.apply {
                                    this.notify(
                                        67,
                                        BleNotificationFactory.getInstance().create(it, true)
                                    )
                                }
                            }
                        }
                    }


                }

                else -> {}
            }


        }
    }


    /**
     * Handles two actions. A completed download triggers checkDownloadStatus. "send.ble.data" is
     * ignored while an OTA is unfinished.
     */
    fun onReceive(intent: Intent) {
        Dt.d("$TAG onReceive ${intent.action}, BleStatus = ${SportSyncVm.getBleStatus()}")
        when (intent.action) {
            "android.intent.action.DOWNLOAD_COMPLETE" -> DownloadHelper.instance?.checkDownloadStatus()
            "send.ble.data" -> {
                if (OtaDataVm.hasOtaUnFinish(SdkClient.mApplication)) {
                    Dt.d("$TAG onReceive getOtaUpgradeStatus return")
                    return
                }
                val command = intent.getStringExtra(CommandConfig.COMMAND_KEY)
                Dt.d("$TAG onReceive command=$command")
                val status = SportSyncVm.getBleStatus()
                // While the watch is not connected, any non-null command other than "sendNotify"
                // dismisses the progress HUD and shows ble_error. A "sendNotify" or null command
                // is dropped without a toast.
                if (status != BLE_WATCH_CONNECTED) {
                    if (command != null && command != "sendNotify") {
                        SdkClient.mApplication.let {
                            ProgressHudModel.newInstance().diss()
                            SmsImpl.instance
                                ?.showToast(it.getString(R.string.ble_error))
                        }
                    }
                    return
                }
                // Once connected, only "sendNotify" is forwarded. Other commands are ignored.
                when (command) {
                    "sendNotify" -> {
                        SmsImpl.instance?.sendNotify(intent)
                    }
                    else -> {}
                }

            }
            else -> {}
        }
    }

}
