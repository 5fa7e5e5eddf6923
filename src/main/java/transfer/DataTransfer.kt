/*
 * Singleton hub relaying watch events into shared companion state: LiveData holders, observer maps
 * keyed by int or download title, and a callback map keyed by DataType. Producers call the
 * instance setters, and consumers register observers or callbacks into those maps beforehand. OTA
 * status and OTA errors reach only the observer stored under key 0. Errors are throttled to one
 * per 5 s and delivered 1 s later on OtaDataVm.mainHandler. serviceConnection stores the bound
 * BleService binder in bleService and clears it on disconnect.
 */
package transfer

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.raizlabs.android.dbflow.structure.BaseModel
import com.norsavo.blewatch.base.Service.BleService
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.sdk.CameraAction
import com.norsavo.blewatch.base.sdk.DialAction
import com.norsavo.blewatch.base.sdk.DownloadStatus
import com.norsavo.blewatch.base.sdk.FindAction
import com.norsavo.blewatch.base.sdk.MusicAction
import com.norsavo.blewatch.base.sdk.OtaStatus
import ota.OtaDataVm
import ota.ScheduleStatus
import ui.SyncEvent
import kotlin.jvm.JvmStatic

class DataTransfer private constructor() {
    /**
     * Millis of the last accepted OTA error; starting at 0 lets the first error pass the 5 s gate.
     */
    var lastErrorTime: Long = 0

    /**
     * True when titleLiveData holds null or an empty string.
     */
    fun isTitleEmpty() = TextUtils.isEmpty(titleLiveData.value)

    fun clearOtaErrors() {
        otaErrorObservers?.clear()
    }

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Dt.d("BluetoothSdkClient ServiceConnection onServiceConnected = ${name.className}")
            // Throws ClassCastException if the bound binder is not a BleService.LocalBinder.
            bleService = service as BleService.LocalBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Dt.d("BluetoothSdkClient ServiceConnection onServiceDisconnected = ${name.className}")
            bleService = null
        }
    }

    fun setOtaStatus(status: OtaStatus) {
        Dt.d("DataTransfer setOtaStatus status=${status.name}")
        // Runs synchronously on the caller's thread; with no observer under key 0 the status is
        // dropped.
        otaObservers[0]?.onChanged(status)
    }

    fun setData(type: DataType, data: List<BaseModel>?) {
        Dt.d("DataTransfer setData type=$type, data=$data")
        if (data != null) {
            // Null lists, and types with no registered callback, are dropped without notice.
            dataCallbacks[type]?.onData(data)
        }
    }

    fun setCamera(action: CameraAction) {
        Dt.d("DataTransfer setCamera action=${action.name}")
        // postValue can be called from any thread; observers receive it on the main thread, and
        // several posts before dispatch keep only the last.
        cameraLiveData.postValue(action)
    }

    fun setOtaError(status: OtaStatus) {
        val distance = System.currentTimeMillis() - lastErrorTime
        Dt.d("DataTransfer setOtaError distance=$distance")
        // Errors reported within 5 seconds of the last one are ignored
        if (distance > 5000) {
            lastErrorTime = System.currentTimeMillis()
            // otaPage is only written to the log by setOtaErrorDelayed.
            setOtaErrorDelayed(status, 1000, OtaDataVm.isShowingPage())
        }
    }

    fun setOtaErrorDelayed(status: OtaStatus, time: Long, otaPage: Boolean) {
        OtaDataVm.mainHandler.postDelayed({
            Dt.d("DataTransfer setOtaError onChanged() time=$time ，otaPage=$otaPage, otaErrorVm[0]=${otaErrorObservers[0]}")
            // The key 0 observer is looked up when the task runs, so one removed during the delay
            // gets nothing.
            otaErrorObservers[0]?.onChanged(status)
        }, time)
    }

    fun setDownloadStatus(title: String?, status: DownloadStatus) {
        if (!TextUtils.isEmpty(title)) {
            // Null or empty titles, and titles with no registered observer, are ignored.
            downloadObservers[title]?.onChanged(status)
        }
    }

    companion object {
        @JvmStatic
        val instance: DataTransfer by lazy { DataTransfer() }

        var bleService: BleService.LocalBinder? = null
        var findObserver: Observer<FindAction>? = null

        val dialLiveData = MutableLiveData<DialAction>()
        val dataCallbacks = mutableMapOf<DataType, DataCallback<List<BaseModel>>>()

        val userLiveData = MutableLiveData<UserModel>()
        val titleLiveData = MutableLiveData<String>()
        val musicLiveData = MutableLiveData<MusicAction>()
        val cameraLiveData = MutableLiveData<CameraAction>()
        val syncLiveData = MutableLiveData<SyncEvent>()
        val scheduleNotifyLiveData = MutableLiveData<Boolean>()
        val versionLiveData = MutableLiveData<String>()
        val scheduleLiveData = MutableLiveData<ScheduleStatus>()

        val otaObservers = mutableMapOf<Int, Observer<OtaStatus>>()
        val otaErrorObservers = mutableMapOf<Int, Observer<OtaStatus>>()
        val downloadObservers = mutableMapOf<String, Observer<DownloadStatus>>()

        val btMarkLiveData = MutableLiveData(0)
    }
}
