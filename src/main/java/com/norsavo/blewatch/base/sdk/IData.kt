/*
 * Declares the SDK's app-facing API with no implementation. Most calls return IData so they chain,
 * and the ICommand methods redeclared here narrow their return type for the same reason; calls
 * returning Unit, Boolean, Int or another value end a chain. Live events arrive two ways: Observer
 * arguments paired with a LifecycleOwner, and DataCallback arguments for lists of watch records,
 * which take no owner. Values such as OtaStatus and DownloadStatus carry the event details to
 * those observers.
 */
package com.norsavo.blewatch.base.sdk

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.WatchConfigure
import com.jieli.jl_rcsp.model.device.settings.v0.NetworkInfo
import com.norsavo.blewatch.base.Model.BatteryModel
import com.norsavo.blewatch.base.Model.BleStepModel
import com.norsavo.blewatch.base.Model.ContactModel
import com.norsavo.blewatch.base.Model.Dial
import com.norsavo.blewatch.base.Model.FirmwareModel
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
import com.norsavo.blewatch.base.vm.SyncStatus
import com.yalantis.ucrop.UCrop
import java.io.IOException
import java.util.ArrayList
import ota.ScheduleStatus
import transfer.DataCallback

/**
 * The SDK's data API for the app: watch commands (ICommand), observers of what the watch sends,
 * OTA, dials and images. DataClient implements it.
 */
interface IData : ICommand {
    fun initWatchManager()
    fun isWatchManagerSuccess(): Boolean
    fun isOnOta(): Boolean
    /**
     * These overrides narrow ICommand's return type to IData, so
     * syncSetTime().observeBatteryStatus(owner, observer) compiles without a cast.
     */
    override fun syncSetUserInfo(userModel: UserModel?): IData
    override fun syncSetTime(): IData
    override fun syncSetTimeStyle(): IData
    override fun syncSetLanguage(): IData
    override fun syncSetWeather(weather: Weather?): IData
    override fun syncSetUnit(userModel: UserModel?): IData
    override fun syncSetAuto(auto: AutoMeasureData?): IData
    /**
     * Returns Unit, so unlike the neighbouring calls it cannot be chained.
     */
    fun startNotifySms(type: SmsType)
    fun observeFindPhone(owner: LifecycleOwner?, observer: Observer<FindAction>?): IData
    override fun sendPhoneCallToDevice(number: String?, name: String?): IData
    override fun findWatch(action: FindAction): IData
    fun observeCameraActions(owner: LifecycleOwner?, observer: Observer<CameraAction>?): IData
    fun resetCameraActions(action: CameraAction)
    fun observeMusicActions(owner: LifecycleOwner?, observer: Observer<MusicAction>?): IData
    fun startSendBleFile(command: Int, clock: Int, fileName: String)
    /**
     * sendBleFile and sendDialBackgroundMtk declare IOException, so Java callers must catch it;
     * both return an Int instead of the receiver.
     */
    @Throws(IOException::class)
    fun sendBleFile(command: Int, fileName: String, address: Int, page: Int): Int
    @Throws(IOException::class)
    fun sendDialBackgroundMtk(command: Int, clock: Int, filePath: String, isPath: Boolean): Int
    fun isOtaError(): Boolean
    /**
     * OtaStatus constants are shared singletons, so errMsg, prog and firmwareVer on a received
     * value hold whatever its setters last attached.
     */
    fun observeOtaError(owner: LifecycleOwner?, observer: Observer<OtaStatus>?)
    fun startOtaUpgrade()
    fun startOtaResource()
    fun observeBatteryStatus(owner: LifecycleOwner?, observer: Observer<BatteryModel>?): IData
    fun getWatchBattery(): IData
    /**
     * Returns Unit, unlike most observe calls, so it ends a chain.
     */
    fun observeOtaStatus(owner: LifecycleOwner?, observer: Observer<OtaStatus>?)
    fun query4GOtaInfo(owner: LifecycleOwner?, observer: Observer<NetworkInfo>?)
    fun start4GOta()
    fun cancel4GOta()
    fun isOn4GOta(): Boolean
    fun on4GDestroy()
    fun otaInit()
    fun exitOtaPage()
    /**
     * Takes the owner given to query4GOtaInfo, the only other 4G call that takes an owner.
     */
    fun removeQuery4GObserver(owner: LifecycleOwner?)
    fun sendAndObserveFirmwareVersion(owner: LifecycleOwner?, observer: Observer<String>?): IData
    /**
     * Both downloads report through DownloadStatus, which has only ON_SUCCESS and ON_ERROR, so the
     * observer sees no progress.
     */
    fun startDownOta(firmware: FirmwareModel?, observer: Observer<DownloadStatus>?)
    fun startDownDial(dial: Dial?, observer: Observer<DownloadStatus>?)
    /**
     * The DataCallback observers take no LifecycleOwner and accept null; each delivers a
     * MutableList of records.
     */
    fun observeHeartRate(observer: DataCallback<MutableList<HeartData>>?): IData
    fun observeEcg(observer: DataCallback<MutableList<EcgData>>?): IData
    fun observeBloodOxygen(observer: DataCallback<MutableList<BloodOxygenData>>?): IData
    fun observeBloodPressure(observer: DataCallback<MutableList<BloodPressureData>>?): IData
    fun observeBodyHeat(observer: DataCallback<MutableList<BodyHeatData>>?): IData
    fun observeSteps(observer: DataCallback<MutableList<StepData>>?): IData
    fun observeStepDetails(observer: DataCallback<MutableList<BleStepModel>>?): IData
    fun observeSleep(observer: DataCallback<MutableList<SleepData>>?): IData
    fun observeUserInfo(owner: LifecycleOwner?, observer: Observer<UserModel?>?): IData
    fun observeSports(observer: DataCallback<MutableList<SportData>>?): IData
    fun observeSchedule(observer: DataCallback<MutableList<ScheduleData>>?): IData
    fun observeScheduleStatus(owner: LifecycleOwner?, observer: Observer<ScheduleStatus>?): IData
    /**
     * Unlike the other observe calls the observer here is non-null and carries SyncStatus, not
     * BleStatus.
     */
    fun observeBleStatus(owner: LifecycleOwner?, observer: Observer<SyncStatus>): IData
    fun observeWatchContacts(owner: LifecycleOwner?, observer: Observer<List<ContactModel?>?>?): IData
    fun readWatchContacts(): IData
    fun sendContactsToWatch(contacts: List<ContactModel>?): IData
    fun observeWatchScheduleNotify(owner: LifecycleOwner?, observer: Observer<Boolean>?): IData
    /**
     * Dial listing and the current dial answer through jl_rcsp's OnWatchOpCallback; the current
     * dial may arrive as null.
     */
    fun getWatchDial(callback: OnWatchOpCallback<ArrayList<FatFile>>?): IData
    fun getCurrentWatchDial(callback: OnWatchOpCallback<FatFile?>?): IData
    fun selectDial(fileName: String?): IData
    fun deleteWatchDial(filePath: String?): IData
    fun sendWatchDial(filePath: String?): IData
    fun sendDiyDial(fileName: String?): IData
    fun convertDialImg(typePrefix: String?, dialPoint: String?): IData
    fun enableSendFile(prefix: String?, clock: String?): IData
    fun createPreviewDial(pointNumber: String?, bgBitmap: Bitmap?, dialBitmap: Bitmap?)
    /**
     * dp2PxI gives an Int and dp2Px a Float for the same dp value.
     */
    fun dp2PxI(dp: Int): Int
    fun dp2Px(dp: Int): Float
    fun loadSquare(context: Context, uri: Uri, dialIv: ImageView)
    fun loadCircle(context: Context, uri: Uri, dialIv: ImageView)
    /**
     * The String overloads take a nullable url and optional Int values in defImg; the Uri
     * overloads take neither.
     */
    fun loadSquare(context: Context, url: String?, dialIv: ImageView, vararg defImg: Int)
    fun loadCircle(context: Context, url: String?, dialIv: ImageView, vararg defImg: Int)
    fun loadOriginPic(context: Context, url: Int, dialIv: ImageView)
    /**
     * getDialErrMsg and resetDialStatus take the DialAction values that observeDialActionStatus
     * delivers.
     */
    fun getDialErrMsg(action: DialAction): String
    fun resetDialStatus(dialAction: DialAction)
    fun getWatchConfigure(): WatchConfigure?
    fun observeDialActionStatus(owner: LifecycleOwner?, observer: Observer<DialAction>?): IData
    fun getDiyDialUri(data: Uri?): Uri?
    fun cropDiyDial(uri: Uri?, isCircle: Boolean, pointNumber: String?, dialBitmap: Bitmap): IData
    fun cropPhoto(uri: Uri?): UCrop?
}
