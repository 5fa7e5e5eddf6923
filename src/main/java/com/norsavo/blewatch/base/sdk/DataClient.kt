/*
 * DataClient is a singleton facade that turns the SDK's IData calls into calls on WriteOrder,
 * FunctionManager, OtaDataVm, UpgradeViewModel, NetworkOtaManager, BleDialSender, DialImageLoader
 * and CropHelper, and most methods return this so calls can be chained. Observers are not kept
 * here: they go into DataTransfer's shared maps and LiveData, or the other managers' LiveData, and
 * the watch-side code delivers results through them. The firmware OTA path runs in order: otaInit
 * sets the upgrading flag, observeOtaStatus waits for watch init, copies the downloaded OTA file
 * to firmwareFileName and posts UPGRADE or RESOURCE, and startOtaUpgrade then flashes that copy.
 * For custom dials, cropPhoto writes its output to the DIAL_CLOCK_PREFIX path, and convertDialImg
 * later renames that file to LOCAL_BG before handing both paths to FunctionManager.
 */
package com.norsavo.blewatch.base.sdk

import files.CropHelper
import util.FileUtil

import dial.BleDialSender
import ble.NetworkOtaManager
import ble.WriteOrder

import watch.FunctionManager
import ota.UpgradeViewModel
import watch.WatchManager

import transfer.DataCallback
import transfer.DataType
import transfer.DataTransfer

import ota.OtaDataVm
import ota.ScheduleStatus

import Weldalor.DialErrorMessages

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.haibin.calendarview.Calendar
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.WatchConfigure
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkInfo
import com.raizlabs.android.dbflow.structure.BaseModel
import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.Service.SmsImpl
import com.norsavo.blewatch.base.Model.BatteryModel
import com.norsavo.blewatch.base.Model.BleStepModel
import com.norsavo.blewatch.base.Model.ContactModel
import com.norsavo.blewatch.base.Model.Dial
import com.norsavo.blewatch.base.Model.FirmwareModel
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.DialImageLoader
import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData
import com.norsavo.blewatch.base.db.dbModel.BloodOxygenData
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData
import com.norsavo.blewatch.base.db.dbModel.EcgData
import com.norsavo.blewatch.base.db.dbModel.HeartData
import com.norsavo.blewatch.base.db.dbModel.ScheduleData
import com.norsavo.blewatch.base.db.dbModel.SleepData
import com.norsavo.blewatch.base.db.dbModel.SportData
import com.norsavo.blewatch.base.db.dbModel.StepData
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.db.dbModel.Weather
import com.norsavo.blewatch.base.vm.SportSyncVm
import com.norsavo.blewatch.base.vm.SyncStatus
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

/**
 * The private constructor leaves instance as the only way to get a DataClient. The unchecked
 * suppression covers the DataCallback casts in the observe methods that store data callbacks.
 */
@Suppress("UNCHECKED_CAST")
class DataClient private constructor() : IData {
    /**
     * Shared with DataTransfer, so each observeX call replaces the earlier observer for its
     * DataType. Only one data observer per type is ever kept.
     */
    private val transfer: MutableMap<DataType, DataCallback<List<BaseModel>>> = DataTransfer.dataCallbacks
    /**
     * Runs on the main looper, so the delayed status check in observeOtaStatus posts its OtaStatus
     * from the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Epoch milliseconds of the last time observeOtaStatus started its upgrade path. It starts at
     * 0, so the first watch-init event always passes the 6000 ms gap check.
     */
    private var upgradeTime: Long = 0

    companion object {
        @JvmStatic
        val instance: DataClient by lazy {
            DataClient()
        }

        /**
         * Prefix that getLOCAL_THUMB puts in front of the dial point number for thumbnail file
         * names.
         */
        const val LOCAL_THUMB = "viewJl"
        /**
         * convertDialImg renames the crop output to this file name in the background branch.
         */
        const val LOCAL_BG = "watchJl.jpeg"
        const val IMG_SUFFIX = ".jpeg"
        /**
         * Used as a file name: cropPhoto writes its output here, and convertDialImg renames this
         * file to LOCAL_BG.
         */
        const val DIAL_CLOCK_PREFIX = "watch"
        const val DIAL_THUMB_PREFIX = "VIE_W"
        /**
         * In convertDialImg, only this prefix selects the background branch; any other prefix,
         * null included, takes the thumbnail branch.
         */
        const val DIAL_BG_PREFIX = "BGP_W"
    }

    /**
     * For pointNumber "3" this gives "viewJl3.jpeg". A null pointNumber is printed by the string
     * template as "null", which gives "viewJlnull.jpeg".
     */
    fun getLOCAL_THUMB(pointNumber: String?): String {
        return "$LOCAL_THUMB$pointNumber$IMG_SUFFIX"
    }

    override fun syncFemaleHealthy(userModel: UserModel?, currCal:Calendar): Map<String,Calendar>? {
        Dt.d("syncFemaleHealthy userModel=${userModel}")
        // Returns whatever map WriteOrder builds for the given calendar day, and may be null.
        return WriteOrder.getInstance(SdkClient.mApplication).syncFemaleHealthy(userModel,currCal)
    }
    override fun initWatchManager() {
        OtaDataVm.initWatchManger()
    }

    override fun isWatchManagerSuccess(): Boolean {
        return OtaDataVm.isWatchInitSucc()
    }

    override fun isOnOta(): Boolean {
        // Reports false when no UpgradeViewModel instance exists yet.
        return UpgradeViewModel.getInstance()?.isDevOta() ?: false
    }

    override fun syncSetUserInfo(userModel: UserModel?):IData {
        // Like the other syncSet methods, this forwards to the WriteOrder bound to the application
        // context and returns this for chaining.
        WriteOrder.getInstance(SdkClient.mApplication).syncSetUserInfo(userModel)
        return this
    }

    override fun syncSetTime(): IData{
        WriteOrder.getInstance(SdkClient.mApplication).syncSetTime()
        return this
    }

    override fun syncSetTimeStyle(): IData {
        WriteOrder.getInstance(SdkClient.mApplication).syncSetTimeStyle()
        return this
    }

    override fun syncSetLanguage(): IData {
        WriteOrder.getInstance(SdkClient.mApplication).syncSetLanguage()
        return this
    }

    override fun syncSetWeather(weather: Weather?): IData {
        WriteOrder.getInstance(SdkClient.mApplication).syncSetWeather(weather)
        return this
    }

    override fun syncSetUnit(userModel: UserModel?):IData {
        WriteOrder.getInstance(SdkClient.mApplication).syncSetUnit(userModel)
        return this
    }

    override fun syncSetAuto(auto: AutoMeasureData?): IData{
        WriteOrder.getInstance(SdkClient.mApplication).syncSetAuto(auto)
        return this
    }

    override fun startNotifySms(type: SmsType){
        // Only SEND and STOP do anything; any other SmsType is a no-op. Both branches also do
        // nothing unless DataTransfer has a BLE service holder with a non-null service.
        if (type==SmsType.SEND){
            val serviceHolder = DataTransfer.bleService
            if (serviceHolder!=null){
                serviceHolder.service?.let { SmsImpl.instance?.startSmsService() }
            }
        }else if (type == SmsType.STOP){
            val serviceHolder = DataTransfer.bleService
            if (serviceHolder!=null){
                serviceHolder.service?.let { SmsImpl.instance?.unregisterSmsObserver() }
            }
        }
    }
    override fun observeFindPhone(owner: LifecycleOwner?, observer: Observer<FindAction>?): IData {
        if (observer != null && owner != null) {
            // The observer goes into one shared field and replaces any earlier one. The owner is
            // only checked for null and is not used to bind a lifecycle, so the observer is never
            // removed when the owner is destroyed.
            DataTransfer.findObserver = observer
        }
        return this
    }
    /**
     * 手机呼叫手表
     */
    override fun sendPhoneCallToDevice(number: String?, name: String?): IData {
        WriteOrder.getInstance(SdkClient.mApplication).sendPhoneCallToDevice(number, name)
        return this
    }
    override fun findWatch(action: FindAction): IData {
        WriteOrder.getInstance(SdkClient.mApplication).findWatch(action)
        return this
    }

    override fun observeCameraActions(owner: LifecycleOwner?, observer: Observer<CameraAction>?): IData {
        if (observer != null && owner != null) {
            // Bound to the owner's lifecycle. Repeated calls add more observers, unlike
            // observeMusicActions.
            DataTransfer.cameraLiveData.observe(owner, observer)
        }
        return this
    }

    override fun resetCameraActions(action: CameraAction) {
        // Sets the shared camera state through DataTransfer, which the observers registered above
        // then receive.
        DataTransfer.instance.setCamera(action)
    }

    override fun observeMusicActions(owner: LifecycleOwner?, observer: Observer<MusicAction>?): IData {
        if (observer != null && owner != null) {
            val vm = DataTransfer.musicLiveData
            // Only the first observer is attached. Later calls are ignored while any observer is
            // still registered on musicLiveData.
            if (!vm.hasObservers()) {
                vm.observe(owner, observer)
            }
        }
        return this
    }

    override fun startSendBleFile(command: Int, clock: Int, fileName: String) {
        Dt.d("DataClient startSendBleFile() entry fileName=$fileName")
        // The bare file name is resolved to a full path through FileUtil before the sender gets
        // it.
        BleDialSender.getInstance()?.startSendBleFile(command,clock, FileUtil.getInstance().getFilePath(fileName))
    }

    @Throws(IOException::class)
    override fun sendBleFile(command: Int, fileName: String, address: Int, page: Int): Int {
        var num = 0
        var stream: InputStream? = null
        try {
            val path = FileUtil.getInstance().getFilePath(fileName)
            stream = FileInputStream(path)
            // The file is read here only to count packets; the sender itself receives command,
            // address and page, not the path.
            val bytes = FileUtil.getInstance().readStream(stream)
            // packets of 175 bytes, grouped by 100
            num = bytes.size / 175 / 100
            // Worked example: 40,000 bytes gives 40000/175 = 228 packets, and 228/100 = 2 groups.
            // 228 % 100 = 28 is not zero, so the count rounds up to 3.
            if (bytes.size / 175 % 100 != 0) {
                num++
            }
            BleDialSender.getInstance()?.sendBleFile(command, address, page)
        } catch (e: Exception) {
            // On any failure the stream is closed and the exception is rethrown, so the caller
            // sees the original error.
            stream?.close()
            throw e
        }
        return num
    }

    @Throws(IOException::class)
    override fun sendDialBackgroundMtk(command: Int, clock: Int, filePath: String, isPath: Boolean): Int {
        var path = filePath
        // isPath true means filePath is already a full path; otherwise it is treated as a name
        // under FileUtil's directory.
        if (!isPath) {
            path = FileUtil.getInstance().getFilePath(filePath)
        }
        val stream = FileInputStream(path)
        val bytes = FileUtil.getInstance().readStream(stream)
        // packets of 128 bytes
        var num = bytes.size / 128
        // Worked example: 1,000 bytes is 7 full 128-byte packets with 104 bytes left over, so num
        // becomes 8.
        if (bytes.size % 128 != 0) {
            num++
        }
        Dt.d("DataClient sendDialBackgroundMtk() dialsend num = $num")
        // Unlike sendBleFile, the sender gets the resolved path. The returned packet count is only
        // for the caller's progress display.
        BleDialSender.getInstance()?.sendBleBackground(command, clock, path)
        return num
    }

    override fun isOtaError(): Boolean {
        val hasOtaError = OtaDataVm.hasOtaUnFinish(SdkClient.mApplication)
        // True if an OTA is recorded as unfinished, or if OtaDataVm reports a pending zip resource
        // or firmware status.
        return hasOtaError || OtaDataVm.isZipResource() || OtaDataVm.isFirmwareStatus()
    }

    override fun observeOtaError(owner: LifecycleOwner?, observer: Observer<OtaStatus>?) {
        Dt.d("DataClient observeOtaError entry")
        if (observer != null && owner != null) {
            Dt.d("DataClient observeOtaError set otaErrorVm")
            // Stored under key 0, so only one OTA error observer is kept and each call replaces
            // it. The owner is only null-checked, not bound.
            DataTransfer.otaErrorObservers.put(0, observer)
        }
    }

    override fun startOtaUpgrade() {
        Dt.d("DataClient mandatoryUpgrade entry")
        // Upgrades from firmwareFileName, the copy that observeOtaStatus makes from the downloaded
        // default file.
        UpgradeViewModel.getInstance()?.otaFirmware(FileUtil.getInstance().getFilePath(OtaDataVm.firmwareFileName))
    }

    /**
     * 开始资源升级
     */
    override fun startOtaResource() {
        // Starts the resource stage on the existing UpgradeViewModel; it does nothing if no
        // instance has been created, for example by otaInit.
        UpgradeViewModel.getInstance()?.startResource()
    }

    override fun observeBatteryStatus(owner: LifecycleOwner?, observer: Observer<BatteryModel>?): IData {
        if (observer != null && owner != null) {
            // Battery values arrive on OtaDataVm.batteryLive, bound to the owner's lifecycle.
            OtaDataVm.batteryLive.observe(owner, observer)
        }
        return this
    }

    override fun getWatchBattery(): IData {
        // Only sends the device info request and returns at once; nothing is returned to the
        // caller directly.
        FunctionManager.getInstance()?.requestDeviceInfo()
        return this
    }

    override fun observeOtaStatus(owner: LifecycleOwner?, observer: Observer<OtaStatus>?) {
        // Every call adds another watch-init observer bound to this owner, while the OTA status
        // observer itself goes into a single slot at key 0.
        if (owner != null && observer != null) {
            val liveData = OtaDataVm.watchInitLive
            liveData.observe(owner) {
                Dt.d("DataClient listenerWatchInit getWatchInit entry")
                val upgradeViewModel = UpgradeViewModel.getInstance()
                if (upgradeViewModel != null) {
                    Dt.d("DataClient listenerWatchInit getWatchInit=$it, isOta = ${upgradeViewModel.isDevOta()}, value =${OtaDataVm.getOtaResFirm()}")
                    // The upgrade path runs only when the watch reports init success and no device
                    // OTA is already in progress.
                    if (it && !isOnOta()) {
                        val distance = System.currentTimeMillis() - upgradeTime
                        Dt.d("DataClient listenerWatchInit otaMandatoryUpgrade =${OtaDataVm.isFirmwareStatus()}, distance=$distance")
                        // Debounces repeated init events. If the last start was at 10,000 ms and
                        // an event comes at 14,000 ms, the distance is 4,000, so it is only
                        // logged. An event at 17,000 ms gives 7,000, which passes and resets
                        // upgradeTime.
                        if (distance > 6000) {
                            upgradeTime = System.currentTimeMillis()
                            val otaFile =
                                File(FileUtil.getInstance().getFilePath(OtaDataVm.otaFileName))
                            // The downloaded OTA file must exist; startOtaUpgrade later flashes
                            // the firmwareFileName copy made from it.
                            if (otaFile.exists()) {
                                Dt.d("DataClient listenerWatchInit otaFile exists ，go Next")
                                val upgradeFile =
                                    File(FileUtil.getInstance().getFilePath(OtaDataVm.firmwareFileName))
                                // The copy is made only once. An existing firmwareFileName file is
                                // kept even if the downloaded OTA file has changed.
                                if (!upgradeFile.exists())
                                    FileUtil.getInstance().copyFile(otaFile, OtaDataVm.firmwareFileName)

                                // After 2,000 ms the state is checked again. UPGRADE is posted if
                                // firmware status is set, or if watch init is still true.
                                // Otherwise RESOURCE is posted only when a zip resource is
                                // pending, and no status is sent at all when there is none.
                                handler.postDelayed({
                                    if (!OtaDataVm.isFirmwareStatus()) {
                                        val value = OtaDataVm.watchInitLive.value
                                        if (value != true) {
                                            if (OtaDataVm.isZipResource()) {
                                                DataTransfer.instance.setOtaStatus(OtaStatus.RESOURCE)
                                                Dt.d("DataClient listenerWatchInit startResource exec")
                                            }
                                            return@postDelayed
                                        }
                                    }
                                    Dt.d("DataClient listenerWatchInit mandatoryUpgrade exec")
                                    DataTransfer.instance.setOtaStatus(OtaStatus.UPGRADE)
                                }, 2000)
                            } else {
                                Dt.d("DataClient listenerWatchInit otaFile deleted, download again")
                                // With no downloaded OTA file, the firmware version is requested
                                // again instead of posting a status.
                                upgradeViewModel.requestFirmwareVersion()
                            }
                        } else {
                            Dt.d("DataClient listenerWatchInit otaMandatoryUpgrade tasking")
                        }
                    } else {
                        // This branch is reached when init failed or an OTA is running; INIT_FAIL
                        // is posted only in the first case, so a running OTA is not interrupted by
                        // a failure status.
                        if (!isOnOta())
                            DataTransfer.instance.setOtaStatus(OtaStatus.INIT_FAIL)
                    }
                } else {
                    Dt.d("DataClient listenerWatchInit getWatchInit upgradeViewModel==null")
                }
            }
            DataTransfer.otaObservers.put(0, observer)
        }
    }

    override fun query4GOtaInfo(owner: LifecycleOwner?, observer: Observer<NetworkInfo>?) {
        // A null owner does nothing; the observer is passed on even when it is null.
        if (owner != null) {
            NetworkOtaManager.getInstance(SdkClient.mApplication).queryNetworkInfo(owner, observer)
        }
    }

    override fun start4GOta() {
        NetworkOtaManager.getInstance(SdkClient.mApplication).start4GOta()
    }

    override fun cancel4GOta() {
        // As in on4GDestroy, the OTA status is reset to -1 before the 4G manager is told to
        // cancel.
        OtaDataVm.setOtaStatus(-1)
        NetworkOtaManager.getInstance(SdkClient.mApplication).cancel4gOta()
        isOn4GOta()
    }

    override fun isOn4GOta() : Boolean {
        return NetworkOtaManager.getInstance(SdkClient.mApplication).isNetworkOta()
    }

    override fun on4GDestroy() {
        OtaDataVm.setOtaStatus(-1)
        NetworkOtaManager.getInstance(SdkClient.mApplication).destroy()
    }

    override fun otaInit() {
        // The running flag is set before the OTA init. ERROR_RETRY is posted after init, only
        // when an earlier error was recorded.
        OtaDataVm.setOtaUpgrading(true)
        val error = OtaDataVm.hasOtaUnFinish(SdkClient.mApplication)
        Dt.d("DataClient otaInit() entry isOtaError=$error")
        UpgradeViewModel.getInstance(SdkClient.mApplication, true)
        if (error){
            DataTransfer.instance.setOtaError(OtaStatus.ERROR_RETRY)
        }
    }

    override fun exitOtaPage() {
        // Undoes otaInit: the upgrading flag is cleared and any queued OTA errors are dropped.
        OtaDataVm.setOtaUpgrading(false)
        DataTransfer.instance.clearOtaErrors()
    }

    override fun removeQuery4GObserver(owner: LifecycleOwner?) {
        if (owner != null) {
            // Removes this owner's observers from both the BLE firmware-version LiveData and the
            // 4G network-info LiveData.
            DataTransfer.versionLiveData?.removeObservers(owner)
            NetworkOtaManager.getInstance(SdkClient.mApplication).networkInfoLiveData.removeObservers(owner)
        }
    }

    override fun sendAndObserveFirmwareVersion(owner: LifecycleOwner?, observer: Observer<String>?): IData {
        if (observer != null && owner != null) {
            // When an unfinished OTA is recorded, no version request is sent and the observer is
            // not registered at all.
            if (!OtaDataVm.hasOtaUnFinish(SdkClient.mApplication)){
                WriteOrder.getInstance(SdkClient.mApplication).sendFirmwareVersion()
                DataTransfer.versionLiveData.observe(owner, observer)
            }
        }
        return this
    }

    override fun startDownOta(firmware: FirmwareModel?, observer: Observer<DownloadStatus>?) {
        if (firmware != null && !TextUtils.isEmpty(firmware.url) && observer != null) {
            // moduleType 2 downloads to the 4G OTA file name; every other value uses the regular
            // otaFileName that observeOtaStatus looks for.
            val fileName = if (firmware.moduleType == 2){
                OtaDataVm.ota4GFileName
            }else{
                OtaDataVm.otaFileName
            }
            // Observers are keyed by target file name, so a second download to the same name
            // replaces the earlier observer. The observer is registered even when no BLE service
            // is available to start the download.
            DataTransfer.downloadObservers[fileName] = observer
            DataTransfer.bleService?.service?.downloadDial(firmware.url, fileName,firmware.fileSize)
        }
    }

    override fun startDownDial(dial: Dial?, observer: Observer<DownloadStatus>?) {
        // Needs a non-empty background URL and file name; the downloaded file is stored under
        // dial.fileName.
        if (dial != null && !TextUtils.isEmpty(dial.plateBgUrl) && !TextUtils.isEmpty(dial.fileName) && observer != null) {
            DataTransfer.downloadObservers[dial.fileName] = observer
            DataTransfer.bleService?.service?.downloadDial(dial.plateBgUrl, dial.fileName, dial.plateBgSize)
        }
    }

    override fun matchAppSyncWatchData(): ICommand {
        // The ICommand methods below also forward to WriteOrder and return this for chaining.
        WriteOrder.getInstance(SdkClient.mApplication).matchAppSyncWatchData()
        return this
    }

    override fun updateSyncData(): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).updateSyncData()
        return this
    }

    override fun setSportTarget(target: UserModel?): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).setSportTarget(target)
        return this
    }

    override fun addSchedule(schedule: ScheduleData?): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).addSchedule(schedule)
        return this
    }

    override fun editSchedule(schedule: ScheduleData?): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).editSchedule(schedule)
        return this
    }

    override fun deleteSchedule(schedule: ScheduleData?): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).deleteSchedule(schedule)
        return this
    }

    override fun getSchedule(): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).getSchedule()
        return this
    }

    override fun getWatchBtMark(): ICommand {
        WriteOrder.getInstance(SdkClient.mApplication).getWatchBtMark()
        return this
    }

    override fun observeHeartRate(observer: DataCallback<MutableList<HeartData>>?): IData {
        if (observer != null) {
            // The cast is unchecked: generics are erased, so it cannot fail here. A type mismatch
            // would only show up when DataTransfer invokes the callback with its list.
            transfer[DataType.HEART_RATE] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeEcg(observer: DataCallback<MutableList<EcgData>>?): IData {
        if (observer != null) {
            transfer[DataType.ECG] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeBloodOxygen(observer: DataCallback<MutableList<BloodOxygenData>>?): IData {
        if (observer != null) {
            transfer[DataType.BLOOD_OXYGEN] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeBloodPressure(observer: DataCallback<MutableList<BloodPressureData>>?): IData {
        if (observer != null) {
            transfer[DataType.BLOOD_PRESS] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeBodyHeat(observer: DataCallback<MutableList<BodyHeatData>>?): IData {
        if (observer != null) {
            transfer[DataType.BODY_HEAT] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeSteps(observer: DataCallback<MutableList<StepData>>?): IData {
        if (observer != null) {
            transfer[DataType.STEPS] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeStepDetails(observer: DataCallback<MutableList<BleStepModel>>?): IData {
        if (observer != null) {
            transfer[DataType.STEP_DETAILS] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeSleep(observer: DataCallback<MutableList<SleepData>>?): IData {
        if (observer != null) {
            transfer[DataType.SLEEP] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeUserInfo(owner: LifecycleOwner?, observer: Observer<UserModel?>?): IData {
        if (observer != null && owner != null) {
            val vm = DataTransfer.userLiveData
            // As with music actions, only the first observer is attached while any observer is
            // still registered.
            if (!vm.hasObservers()) {
                vm.observe(owner, observer)
            }
        }
        return this
    }

    override fun observeSports(observer: DataCallback<MutableList<SportData>>?): IData {
        if (observer != null) {
            transfer[DataType.SPORT] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeSchedule(observer: DataCallback<MutableList<ScheduleData>>?): IData {
        if (observer != null) {
            transfer[DataType.SCHEDULE] = observer as DataCallback<List<BaseModel>>
        }
        return this
    }

    override fun observeScheduleStatus(owner: LifecycleOwner?, observer: Observer<ScheduleStatus>?): IData {
        if (observer != null && owner != null) {
            DataTransfer.scheduleLiveData.observe(owner, observer)
        }
        return this
    }

    override fun observeBleStatus(owner: LifecycleOwner?, observer: Observer<SyncStatus>): IData {
        // Only the owner is checked; the observer parameter is non-null by type.
        if (owner != null) {
            SportSyncVm.syncStatusLiveData.observe(owner, observer)
        }
        return this
    }

    override fun observeWatchContacts(
        owner: LifecycleOwner?,
        observer: Observer<List<ContactModel?>?>?
    ): IData {
        Dt.d("DataClient getWatchContactsObserve entry")
        if (observer != null && owner != null) {
            Dt.d("DataClient getWatchContactsObserve readContacts()")
            // This only registers the observer; reading the contacts is a separate call,
            // readWatchContacts. Nothing happens if FunctionManager or its contacts LiveData is
            // missing.
            FunctionManager.getInstance()?.contactsLiveData?.observe(owner,observer)
        }
        return this
    }
    override fun readWatchContacts(): IData {
        FunctionManager.getInstance()?.readContacts(SdkClient.mApplication)
        return this
    }
    override fun sendContactsToWatch(contacts: List<ContactModel>?): IData {
        // A null list is ignored, but an empty list is still forwarded to the watch.
        if (contacts != null) {
            FunctionManager.getInstance()?.updateContacts(SdkClient.mApplication, contacts)
        }
        return this
    }
    override fun observeWatchScheduleNotify(owner: LifecycleOwner?, observer: Observer<Boolean>?): IData {
        if (observer != null && owner != null) {
            DataTransfer.scheduleNotifyLiveData.observe(owner, observer)
        }
        return this
    }

    override fun getWatchDial(callback: OnWatchOpCallback<ArrayList<FatFile>>?): IData {
        if (callback != null) {
            // A null callback skips the listing entirely.
            FunctionManager.getInstance()?.listWatchFiles(callback)
        }
        return this
    }

    override fun getCurrentWatchDial(callback: OnWatchOpCallback<FatFile?>?): IData {
        // Unlike getWatchDial, the callback is forwarded even when it is null.
        FunctionManager.getInstance()?.readCurrentWatchInfo(callback)
        return this
    }

    override fun selectDial(fileName: String?): IData {
        // A null fileName makes the argument expression return this before selectDial runs.
        FunctionManager.getInstance()?.selectDial(fileName ?: return this)
        return this
    }

    override fun deleteWatchDial(filePath: String?): IData {
        FunctionManager.getInstance()?.deleteWatchFile(filePath ?: return this)
        return this
    }

    override fun sendWatchDial(filePath: String?): IData {
        // The path is forwarded as is, null included, and is not resolved through FileUtil.
        FunctionManager.getInstance()?.sendDial(filePath)
        return this
    }

    override fun sendDiyDial(fileName: String?): IData {
        if (fileName != null) {
            // The bare file name is resolved to a full path under FileUtil's directory before
            // sending.
            val path = FileUtil.getInstance().getFilePath(fileName)
            FunctionManager.getInstance()?.sendFile(path)
        }
        return this
    }

    override fun convertDialImg(typePrefix: String?, dialPoint: String?): IData {
        if (dialPoint != null) {
            val newPath: String
            val oldPath: String
            var oldFile: File? = null
            // Example: with typePrefix "BGP_W" and dialPoint "5", the crop output "watch" is
            // renamed to "watchJl.jpeg", "BGP_W5" is deleted if present, and convertPhoto receives
            // both paths.
            if (DIAL_BG_PREFIX == typePrefix) {
                val localBg = File(FileUtil.getInstance().getFilePath(DIAL_CLOCK_PREFIX))
                newPath = FileUtil.getInstance().getFilePath(LOCAL_BG)
                if (localBg.exists()) {
                    // If there is no crop output to rename, newPath is passed on as is, whether or
                    // not a file is there.
                    localBg.renameTo(File(newPath))
                }
                oldPath = FileUtil.getInstance().getFilePath(typePrefix + dialPoint)
                val oldBg = File(oldPath)
                if (oldBg.exists()) {
                    oldFile = oldBg
                }
                // The old file is removed before convertPhoto is given both paths.
                oldFile?.delete()
            } else {
                // Thumbnail branch: the new path is built by getLOCAL_THUMB, so "VIE_W" with point
                // "5" becomes "viewJl5.jpeg", and the old path is "VIE_W5".
                newPath = FileUtil.getInstance().getFilePath(instance.getLOCAL_THUMB(dialPoint))
                oldPath = FileUtil.getInstance().getFilePath(typePrefix + dialPoint)
                val oldBg = File(oldPath)
                if (oldBg.exists()) {
                    oldFile = oldBg
                }
                oldFile?.delete()
            }
            FunctionManager.getInstance()?.convertPhoto(newPath, oldPath)
        }
        return this
    }

    override fun enableSendFile(prefix: String?, clock: String?): IData {
        // A null prefix returns before any call; clock may be null.
        FunctionManager.getInstance()?.sendDialBgThumb(prefix ?: return this, clock)
        return this
    }

    override fun createPreviewDial(pointNumber: String?, bgBitmap: Bitmap?, dialBitmap: Bitmap?) {
        // WriteOrder builds the preview from the background and dial bitmaps for the given point
        // number.
        WriteOrder.getInstance(SdkClient.mApplication).saveThumb(pointNumber,bgBitmap,dialBitmap)
    }

    override fun dp2PxI(dp: Int): Int {
        // Float.toInt truncates toward zero, so 2.75 px becomes 2.
        return DialImageLoader.dpToPx(dp).toInt()
    }

    override fun dp2Px(dp: Int): Float {
        return DialImageLoader.dpToPx(dp)
    }

    override fun loadSquare(context: Context, uri: Uri, dialIv: ImageView) {
        DialImageLoader.loadRoundedUri(context, uri, dialIv)
    }

    override fun loadCircle(context: Context, uri: Uri, dialIv: ImageView) {
        DialImageLoader.loadCircleUri(context, uri, dialIv)
    }

    override fun loadSquare(
        context: Context,
        url: String?,
        dialIv: ImageView,
        vararg defImg: Int
    ) {
        DialImageLoader.loadRoundedWithPlaceholder(context, url, dialIv, *defImg)
    }

    override fun loadCircle(context: Context, url: String?, dialIv: ImageView, vararg defImg: Int) {
        DialImageLoader.loadCircleImage(context, url, dialIv, *defImg)
    }

    override fun loadOriginPic(context: Context, url: Int, dialIv: ImageView) {
        // Despite its name, this loads an Int drawable resource id into a circular image.
        DialImageLoader.loadCircleResource(context, url, dialIv)
    }

    override fun getDialErrMsg(action: DialAction): String {
        // Only ERROR actions are mapped through DialErrorMessages using codeErr; every other
        // status gives "--".
        if (action.status == DialStatus.ERROR) {
            return DialErrorMessages.getInstance(SdkClient.mApplication).getDialError(action.codeErr)
        }
        return "--"
    }

    override fun resetDialStatus(dialAction: DialAction) {
        // postValue can be called from any thread; observers get the value later on the main
        // thread.
        DataTransfer.dialLiveData.postValue(dialAction)
    }

    override fun getWatchConfigure(): WatchConfigure? {
        // Returns null when no device is connected or the manager has no configuration for it.
        val device = WatchManager.getInstance().connectedDevice
        if (device != null){
            val configure = WatchManager.getInstance().getWatchConfigure(device)
            if (configure != null){
                return configure
            }
        }
        return null
    }

    override fun observeDialActionStatus(owner: LifecycleOwner?, observer: Observer<DialAction>?): IData {
        if (owner != null && observer != null) {
            DataTransfer.dialLiveData.observe(owner, observer)
        }
        return this
    }

    override fun getDiyDialUri(data: Uri?): Uri? {
        if (data != null) {
            // The content at the uri is first copied by FileUtil; the method then expects a file
            // named "camera" in FileUtil's directory.
            FileUtil.getInstance().copyUriToFile(data)
            val cameraPath = FileUtil.getInstance().getFilePath("camera")
            val cameraFile = File(cameraPath)
            if (cameraFile.exists()) {
                // The authority is the package name plus ".fileprovider", so it must match the
                // FileProvider declared for the app. It returns null when data is null or the
                // copied file is missing.
                val authority = SdkClient.mApplication.packageName + ".fileprovider"
                return FileProvider.getUriForFile(SdkClient.mApplication, authority, cameraFile)
            }
        }
        return null
    }

    override fun cropDiyDial(
        uri: Uri?,
        isCircle: Boolean,
        pointNumber: String?,
        dialBitmap: Bitmap
    ): IData {
        CropHelper.get().crop(SdkClient.mApplication, uri, isCircle) { croppedBitmap ->
            Dt.d("onActivityResult UCrop.getOutput loadCircle=${Thread.currentThread().name} ")
            // The cropped bitmap becomes a preview only when a point number is given; otherwise
            // the crop result is dropped.
            if (pointNumber != null) {
                Dt.d("setDialView backgroundIv")
                createPreviewDial(pointNumber, croppedBitmap, dialBitmap)
            }
        }
        return this
    }

    override fun cropPhoto(uri: Uri?): UCrop? {
        var uCrop: UCrop? = null
        if (uri != null) {
            // Index 0 is read as the width and index 1 as the height of the dial screen.
            val scale = CropHelper.get().getSpaceType(SdkClient.mApplication)
            val path = FileUtil.getInstance().getFilePath(DIAL_CLOCK_PREFIX)
            val cameraDst = File(path)
            // Makes sure the output directory exists so that UCrop can write the result there.
            cameraDst.parentFile.mkdirs()
            val dst = Uri.fromFile(cameraDst)
            val width = scale[0].toFloat()
            val height = scale[1].toFloat()
            var hScale = width / height
            // The ratio is always the smaller side over the larger. For [240, 280] and for [280,
            // 240] it is 240/280 ≈ 0.857, and equal sides give 1.
            if (scale[0] > scale[1]) {
                hScale = scale[1].toFloat() / scale[0].toFloat()
            }
            val title: String = SdkClient.mApplication.getString(R.string.crop)
            val options: UCrop.Options = DialImageLoader.createCropOptions(title)
            // The caller must start the returned UCrop; it is null when uri is null. The output
            // goes to the DIAL_CLOCK_PREFIX file, which convertDialImg later renames.
            uCrop = UCrop.of(uri, dst).withAspectRatio(hScale, 1f)
                .withMaxResultSize(10000, 10000).withOptions(options)
        }
        return uCrop
    }

}
