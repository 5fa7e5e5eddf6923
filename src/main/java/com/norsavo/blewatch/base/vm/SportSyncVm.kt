/*
 * Keeps the current BLE connection and device sport sync state as one SyncStatus in shared
 * LiveData, alongside progress and a stop-connect flag. Each setter builds a fresh SyncStatus
 * rather than changing the current one. Fields it does not set are copied through the getters,
 * which fall back to SyncStatus defaults when no value exists yet.
 */
package com.norsavo.blewatch.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.sdk.BleStatus
import ota.DeviceState
import health.OrderFrom
import Weldalor.ReportMode
import Weldalor.SyncType

object SportSyncVm: ViewModel() {

    @JvmStatic
    val syncStatusLiveData by lazy { MutableLiveData<SyncStatus>() }
    @JvmStatic
    val prefMacKey = "pref_mac_key"

    @JvmStatic
    val progressLiveData by lazy { MutableLiveData<Int>() }

    /**
     * These getters read only the last applied value; a status queued by postValue is not seen
     * here until the main thread delivers it.
     */
    @JvmStatic
    fun getDeviceOrder() = syncStatusLiveData.value?.deviceOrder?: OrderFrom.ORDER_FROM_APP
    @JvmStatic
    fun getDevSportStatus() = syncStatusLiveData.value?.devSportStatus?: DeviceState.UNKNOW
    @JvmStatic
    fun getDevSportType() = syncStatusLiveData.value?.devSportType?: SyncType.SYNC_TYPE_HEART

    /**
     * setStopConnect uses setValue, so it must run on the main thread; isStopConnect treats an
     * unset value as false.
     */
    val stopConnectLiveData = MutableLiveData<Boolean>()
    @JvmStatic
    fun isStopConnect() = stopConnectLiveData.value == true
    @JvmStatic
    fun setStopConnect(stop: Boolean) {
        stopConnectLiveData.value = stop
    }

    @JvmStatic
    var syncTime = 0L

    @JvmStatic
    fun setBleStatus(status: BleStatus) {
        Dt.d("SportSyncVm setBleStatus = ${status.name}, ${status.value}, old value=${syncStatusLiveData.value?.bleStatus}, thread=${Thread.currentThread().name}")
        // Repeating the current BLE status does nothing, so observers are not notified twice for
        // it.
        if (status != syncStatusLiveData.value?.bleStatus) {
            // The new snapshot keeps the sport type and status but resets deviceOrder and
            // reportStatus to their defaults.
            val sp = SyncStatus()
            sp.bleStatus = status
            sp.devSportType = getDevSportType()
            sp.devSportStatus = getDevSportStatus()
            Dt.d("SportSyncVm setBleStatus postValue ")
            // setValue only on the main thread, postValue otherwise
            Thread.currentThread().name.run {
                if (this == "main") {
                    syncStatusLiveData.value = sp
                } else {
                    syncStatusLiveData.postValue(sp)
                }
            }
        }
    }

    @JvmStatic
    fun getBleStatus() = syncStatusLiveData.value?.bleStatus?: BleStatus.BLE_NO_CONNECT

    @JvmStatic
    fun setDevStatusType(order: OrderFrom, type: SyncType ,status: DeviceState, vararg report: ReportMode) {
        Dt.d("SportSyncVm setDevStatusType SportSyncVm setDevStatusType = ${type.name}, ${status.name}")
        // An unchanged status is ignored unless it is OTHER or later
        if (getDevSportStatus() == status && status.compareTo(DeviceState.OTHER) < 0) {
            return
        }

        val sp = SyncStatus()
        sp.bleStatus = getBleStatus()
        sp.devSportStatus = status
        sp.devSportType = type
        sp.deviceOrder = order
        // Exactly one report mode is stored; passing none or several, for example two modes,
        // stores REPORT_DISCARD.
        sp.reportStatus = report.singleOrNull()?: ReportMode.REPORT_DISCARD
        // This always posts, even on the main thread, so the unchanged-status check above sees the
        // new status only after delivery.
        syncStatusLiveData.postValue(sp)
    }
}
