/*
 * Holds process-wide OTA and watch-link state in one singleton: LiveData for watch init, upgrade
 * progress, battery, current page and last watch time, plus preference entries for which OTA kind
 * is pending and whether an upgrade was left unfinished. setOtaStatus stores the kind (zip
 * resource or firmware), and startResource reads it back to check for the matching downloaded file
 * and pass an OtaStatus to DataTransfer. After an interrupted upgrade, isOtaPending and
 * otaGoUpgrade reconnect to the saved MAC with its last byte incremented. Setters that may run off
 * the main thread pick setValue or postValue by thread name.
 */
package ota

import ble.BluetoothUtil
import watch.WatchConnector
import watch.WatchManager
import transfer.DataTransfer
import util.FileUtil
import common.PreferenceUtil
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.utils.TextUtils
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.norsavo.blewatch.base.Model.BatteryModel
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.sdk.BatteryStatus
import com.norsavo.blewatch.base.sdk.OtaStatus
import com.norsavo.blewatch.base.sdk.SdkClient
import com.norsavo.blewatch.base.vm.SportSyncVm
import java.io.File
import java.util.Locale

object OtaDataVm {

    /**
     * initWatchManger reads this as the start of its 4000 ms wait, and setWatchInitStatus resets
     * it to 0, so a new init is allowed at once.
     */
    private val watchTimeLive = MutableLiveData<Long>()//手表最后一个在线时间
    val watchInitLive = MutableLiveData<Boolean>()//连接手表通讯初始化成功
    private val showPageLive = MutableLiveData<Boolean>()//当前activity是否显示在界面上
    val otaUpgradingLive = MutableLiveData<Boolean>()//是否正在升级中
    val batteryLive = MutableLiveData<BatteryModel>()//电池电量
    val pageNameLive = MutableLiveData<String>()//当前页面
    val mainHandler = Handler(Looper.getMainLooper())//用于主线程
    @JvmStatic
    val otaFileName = "ota_file.zip"
    @JvmStatic
    val firmwareFileName = "update.ufw"
    /**
     * The stored value is FIRM_ZIP or FIRM_FIRMWARE, and a missing key reads back as FIRM_UNKNOWN,
     * so startResource returns false when nothing was stored.
     */
    const val OTA_RES_FIRM_UPGRADE = "ota_res_firm_upgrade"
    const val FIRM_UNKNOWN = -1
    const val FIRM_ZIP = 0
    const val FIRM_FIRMWARE = 1

    @JvmStatic
    val ota4GFileName = "ota_4G.zip"
    @JvmStatic
    val ota4GDiffFileName = "ota_4G.diff"

    init {
        print("OtaDataVm init")
    }

    fun isZipResource() = getOtaResFirm()== FIRM_ZIP
    /**
     * Firmware takes priority: if update.ufw is present, the status becomes UPGRADE. Otherwise the
     * zip case needs ota_file.zip. Any other stored kind, or a missing file, returns false.
     */
    fun startResource(): Boolean {
        if (isFirmwareStatus()) {
            val path = FileUtil.getInstance().getFilePath(firmwareFileName)
            Dt.d("data****","OtaDataVm otaFirmware path = $path")
            if (!File(path).exists()) {
                Dt.d("data****","OtaDataVm otaFirmware ota_upgrade_ufw deleted")
                return false
            }
            DataTransfer.instance.setOtaStatus(OtaStatus.UPGRADE)
            return true
        }

        Dt.d("data****","OtaDataVm startResource resource=${OtaDataVm.getOtaResFirm()}")
        if (isZipResource()) {
            val otaFile = File(FileUtil.getInstance().getFilePath(otaFileName))
            if (otaFile.exists()) {
                Dt.d("data****","OtaDataVm startResource otaFile.exists()")
                // true is returned before this callback runs, so RESOURCE is set asynchronously.
                // It is set on both success and failure, which means a failed listing does not
                // stop the resource upgrade.
                WatchManager.getInstance().listWatchList(object : OnWatchOpCallback<java.util.ArrayList<FatFile>>{
                    override fun onSuccess(t: java.util.ArrayList<FatFile>?) {
                        Dt.d("data****","OtaDataVm startResource otaFile.exists() onSuccess")
                        DataTransfer.instance.setOtaStatus(OtaStatus.RESOURCE)
                    }

                    override fun onFailed(baseError: BaseError) {
                        Dt.d("data****","OtaDataVm startResource otaFile.exists() onFailed")
                        DataTransfer.instance.setOtaStatus(OtaStatus.RESOURCE)
                    }
                })
                return true
            }
            Dt.d("data****","OtaDataVm checkFileGoOta queryfirmwareVersion")
        }
        return false
    }
    fun isShowingPage() = showPageLive.value == true
    fun setShowingPage(show: Boolean) {
        showPageLive.value = show
    }
    fun isFirmwareStatus() = getOtaResFirm()== FIRM_FIRMWARE

    var otaRunning = false
    fun setOtaStatus(status: Int) {
        Dt.d("OtaDataVm setOtaStatus status=$status")
        // Marking firmware also clears the watch-init flag, so the link must be initialised again
        // before use.
        PreferenceUtil.getInstance().putInt(SdkClient.mApplication, OTA_RES_FIRM_UPGRADE, status)
        if (status== FIRM_FIRMWARE) setWatchInitStatus(false)
    }
    fun getOtaResFirm(): Int {
        val firm = PreferenceUtil.getInstance().getInt(SdkClient.mApplication,
            OTA_RES_FIRM_UPGRADE, FIRM_UNKNOWN)
        Dt.d("OtaDataVm getOtaResFirm firm=$firm")
        return firm
    }
    fun setOtaUpgradeStatus(context: Context, status: Boolean) {
        Dt.d("OtaDataVm setOtaUpgradeStatus status=$status")
        // hasOtaUnFinish and isOtaPending read this flag; true means an upgrade is still
        // unfinished, and it also clears watch init.
        PreferenceUtil.getInstance().putBoolean(context, "ota_grade_fail", status)
        if (status) {
            setWatchInitStatus(false)
        }
    }

    fun setOtaUpgrading(isUpgrading: Boolean) {
        // setValue is used only on the main thread, where observers see the value at once. Other
        // threads must use postValue, which delivers the value later on the main thread.
        if (Thread.currentThread().name== "main") {
            otaUpgradingLive.value = isUpgrading
        } else {
            otaUpgradingLive.postValue(isUpgrading)
        }
    }

    fun deleteOta4GFiles() {
        FileUtil.getInstance().deleteFile(FileUtil.getInstance().getFilePath(ota4GFileName))
        FileUtil.getInstance().deleteFile(FileUtil.getInstance().getFilePath(ota4GDiffFileName))
    }

    fun setWatchTime(watchTime: Long) {
        if (Thread.currentThread().name== "main") {
            watchTimeLive.value = watchTime
        } else {
            watchTimeLive.postValue(watchTime)
        }
    }

    fun deleteOtaFiles() {
        FileUtil.getInstance().deleteFile(FileUtil.getInstance().getFilePath(otaFileName))
        FileUtil.getInstance().deleteFile(FileUtil.getInstance().getFilePath(firmwareFileName))
    }
    fun isMainActivityShown(): Boolean {
        var shown = false
        if (pageNameLive.value != null) {
            if (pageNameLive.value.equals("MainActivity")) {
               shown = true
            }
        }
        return shown
    }
    //MAC地址最后一个字节加一
    fun getMacAdd1(address: String): String {
        Dt.d("OtaDataVm getMacAdd1 address=$address")
        var mac = address.replace(":","")
        val lastChar = mac.substring(mac.length-1).uppercase(Locale.ROOT)
        mac = mac.substring(0,mac.length-1).uppercase(Locale.ROOT)
        Dt.d("OtaDataVm getMacAdd1 mac=$mac,lastChar=$lastChar")
        // Only the last byte changes; an F carries at most one digit. Example: AA:BB:CC:DD:EE:1F
        // becomes AABBCCDDEE20, and EE:FF wraps to EE:00 because the recursion stops adding 1 once
        // the prefix is shorter than 10 characters.
        val lastDigit = if ("F" == lastChar) {
            if (mac.length >= 10) {
                mac = getMacAdd1(mac)
                "0"
            } else {
                ((if (mac.length >= 10) 1 else 0) + Integer.parseInt(lastChar, 16)).toString(16).uppercase(Locale.ROOT)
            }
        } else {
            ((if (mac.length >= 10) 1 else 0) + Integer.parseInt(lastChar, 16)).toString(16).uppercase(Locale.ROOT)
        }
        return mac + lastDigit
    }
    /**
     * Puts a colon after every two characters, so an even-length input is expected. Example:
     * AABBCCDDEE20 becomes AA:BB:CC:DD:EE:20.
     */
    fun formatMac(address: String): String {
        val mb = StringBuilder()
        var index = 0
        val length = address.length
        while (index < length) {
            mb.append(address.subSequence(index, index + 2))
            if (index + 2 < length) {
                mb.append(":")
            }
            index += 2
        }
        return mb.toString()
    }
    fun formatMacAddress(address: String?) : String {
        // Only the 17-character colon form is incremented; any other input gets the all-zero
        // placeholder.
        return if (address != null && address.length == 17) {//当前进入的mac地址
            formatMac(getMacAdd1(address))
        }
        else {//当前没有mac地址,指定一个
            "00:00:00:00:00:00"
        }
    }

    fun isFirmUnknown() : Boolean {
        return (getOtaResFirm()== FIRM_UNKNOWN)
    }
    fun hasOtaFile() : Boolean {
        return FileUtil.getInstance().isFileExists(FileUtil.getInstance().getFilePath(otaFileName))
    }
    fun setWatchInitStatus(watchIsOK: Boolean) { //app进行数据成功交互的标志
        Dt.d("OtaDataVm setWatchInitStatus() status=$watchIsOK")
        if (Thread.currentThread().name== "main") {
            watchInitLive.value = watchIsOK
        } else {
            watchInitLive.postValue(watchIsOK)
        }
        // Any change to the init flag also zeroes the watch time.
        setWatchTime(0)
    }
    fun isWatchInitSucc() : Boolean {
        Dt.d("OtaDataVm getWatchInitSucc() flag=${watchInitLive.value}")
        return watchInitLive.value == true
    }
    fun getWatchTime() : Long {
        return watchTimeLive.value ?: 0
    }

    fun initWatchManger() {
        val flag = isWatchInitSucc()
        val watchingTime = getWatchTime()
        val distance = System.currentTimeMillis() - watchingTime
        Dt.d("OtaDataVm initWatchManger initWatchForDial isSucc=$flag,watching=$watchingTime, distance=$distance")
        // A new init starts only if the link is not initialised and more than 4000 ms have passed
        // since the last watch time. A time of 0 always passes this check.
        if (!flag && distance > 4000) {
            WatchManager.getInstance().initWatchForDial()
        }
    }

    fun setBatteryLevel(level: Int) {
        val percent = formatBattery(level)
        val batteryModel = batteryLive.value
        if (batteryModel != null) {
            Dt.d("OtaDataVm setBatterLevel level=$level,percent=$percent,mode=${batteryModel.status.name}")
            // The charge status is kept and only the percent is replaced. With no earlier model,
            // or any other status, the LiveData is left as it is.
            if (batteryModel.status== BatteryStatus.UN_CHARGE ||
                (batteryModel.status== BatteryStatus.ON_CHARGE && !android.text.TextUtils.isEmpty(percent))) {
                batteryLive.postValue(BatteryModel(batteryModel.status,percent))
            }
        }
        Dt.d("OtaDataVm setBatterLevel level=$level,percent=$percent,mode==null")
    }

    fun formatBattery(battery: Int): String {
        return when {
            battery < 5 -> "0%"
            battery > 95 -> "100%"
            else ->  {
                // Rounds to a multiple of ten, and a remainder of exactly 5 rounds down: 46 gives
                // 50%, 45 gives 40%, and 95 gives 90%. Values below 5 give 0% and values above 95
                // give 100%.
                val value = battery/10 + if((battery % 10 > 5)) 1 else 0
                String.format(Locale.ENGLISH, "%d%s",  value * 10, "%")
            }
        }
    }

    fun hasOtaUnFinish(context: Context) : Boolean {
        val ota = PreferenceUtil.getInstance().getBoolean(context,"ota_grade_fail", false)
        Dt.d("OtaDataVm hasOtaUnFinish() ota=$ota")
        return ota
    }
    fun isOtaPending(context: Context) : Boolean {
        val lastMac = PreferenceUtil.getInstance().getString(context, SportSyncVm.prefMacKey)
        // The unfinished flag alone is not enough; a saved MAC is also needed, since otaGoUpgrade
        // reconnects using it.
        return hasOtaUnFinish(context) && !TextUtils.isEmpty(lastMac)
    }

    fun otaGoUpgrade(){
        val lastMac = PreferenceUtil.getInstance().getString(SdkClient.mApplication, SportSyncVm.prefMacKey)
        Dt.d("data****","OTAManager otaGoUpgrade() 回连 entry。原mac=$lastMac")
        if (!TextUtils.isEmpty(lastMac)){
            // The address to reconnect to is the saved MAC with its last byte incremented; a saved
            // value that is not 17 characters turns into the all-zero placeholder.
            val otaMac: String = formatMacAddress(lastMac)
            val device = BluetoothUtil.rxBleClient.getBleDevice(otaMac)
            Dt.d("data****","OTAManager onConnection 回连执行 otaMac=$otaMac")
            WatchConnector.getInstance().connectDevice(device)
        }
    }
}
