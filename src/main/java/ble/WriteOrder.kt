/*
 * Turns app-side requests (schedules, user profile, units, weather, auto-measure settings,
 * find-watch, firmware queries) into byte packets for the watch. Each request picks a DialDataType
 * entry, has CommandBytes.build encode it, and passes the bytes to sendBytes, which hands them to
 * BleServiceHelper.watchClient. Most senders first check that SportSyncVm reports
 * BLE_WATCH_CONNECTED and silently do nothing otherwise, but the schedule, sport-target,
 * smart-device, female-health and find-watch senders skip that check. ICommand methods return this
 * so calls can be chained. Dial thumbnails are merged and written to disk as JPEG on a pool
 * thread.
 */
package ble

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import dial.DialDataType
import dial.DialDataType.*
import health.FemaleHealthyHelper
import com.norsavo.blewatch.base.vm.SportSyncVm
import com.norsavo.blewatch.base.Service.BleServiceHelper
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.ThreadPoolUtil
import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData
import com.norsavo.blewatch.base.db.dbModel.ScheduleData
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.db.dbModel.Weather
import com.norsavo.blewatch.base.sdk.DataClient
import com.norsavo.blewatch.base.sdk.FindAction
import com.norsavo.blewatch.base.sdk.ICommand
import com.norsavo.blewatch.base.sdk.SdkClient
import util.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import com.norsavo.blewatch.base.sdk.BleStatus
import common.PreferenceUtil
import common.TopExceptionHandler
import util.ArgSingleton

class WriteOrder private constructor(val context: Context): ICommand {
    /**
     * Instances come only from this companion, which hands the private constructor reference
     * ::WriteOrder to ArgSingleton with a Context argument.
     */
    companion object Factory: ArgSingleton<WriteOrder, Context>(::WriteOrder){
        /** Weather goes to the watch at most once per this time, in ms. */
        const val WEATHER_INTERVAL = 30 * 60 * 1000L

        @JvmStatic
        fun saveThumbBitmap(bgBitmap: Bitmap?, typeBitmap: Bitmap?, dialPoint: String?) {
            val combiner = FileUtil.getInstance().mergeDialBitmap(bgBitmap, typeBitmap)
            if (combiner != null) {
                val model = DataClient.instance.getLOCAL_THUMB(dialPoint)
                val thumbFile = File(FileUtil.getInstance().getFilePath(model))
                Dt.d("saveThumbBitmap thumbFile= " + thumbFile.absolutePath)

                var out: FileOutputStream? = null
                try {
                    Dt.d("saveThumbBitmap() entry ")
                    // Append is false, so any earlier thumbnail at this path is truncated and
                    // replaced.
                    out = FileOutputStream(thumbFile, false)
                    combiner.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                    try {
                        out?.close()
                    } catch (e2: IOException) {
                        Dt.e(e2.message)
                    }
                    Dt.e(e.message)
                }
            }
        }
    }

    /**
     * A null schedule sends nothing. Unlike most senders, add, delete and edit do not check the
     * connection state first, and they differ only in the type code passed to CommandBytes.
     */
    override fun addSchedule(scheduleData: ScheduleData?): ICommand {
        scheduleData?.let { sendBytes(CommandBytes.build(ADD_SCHEDULE.type, scheduleData)) }
        return this
    }

    override fun deleteSchedule(scheduleData: ScheduleData?): ICommand {
        scheduleData?.let { sendBytes(CommandBytes.build(DEL_SCHEDULE.type, scheduleData)) }
        return this
    }

    override fun editSchedule(scheduleData: ScheduleData?): ICommand {
        scheduleData?.let { sendBytes(CommandBytes.build(EDIT_SCHEDULE.type, scheduleData)) }
        return this
    }

    override fun getSchedule(): ICommand {
        sendCommandType(GET_SCHEDULE)
        return this
    }

    override fun getWatchBtMark(): ICommand {
        sendCommandType(GET_BT_MARK)
        return this
    }

    override fun matchAppSyncWatchData(): ICommand {
        sendCommandType(SYNC_SPORT_DATA_FROM_APP)
        return this
    }

    /**
     * Null number or name values are passed straight into CommandBytes.build. The call is dropped
     * unless the watch is connected.
     */
    override fun sendPhoneCallToDevice(number: String?, name: String?): ICommand {
        if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d("WriteOrder sendPhoneCallToDevice  return")
            return this
        }

        sendBytes(CommandBytes.build(PHONE_CALL_DEVICE.type, number, name, false))
        return this
    }

    override fun setSportTarget(userModel: UserModel?): ICommand {
        userModel?.let{ sendBytes(getUserModelBytes(SET_TARGET, userModel)) }
        return this
    }

    /**
     * Returns null when userModel is null or its deviceCode is empty. Otherwise it returns
     * FemaleHealthyHelper's map. This method never calls sendBytes itself.
     */
    override fun syncFemaleHealthy(
        userModel: UserModel?,
        currCal: com.haibin.calendarview.Calendar
    ): Map<String, com.haibin.calendarview.Calendar>? =
        userModel?.takeIf { !TextUtils.isEmpty(userModel.deviceCode)}?.let{ FemaleHealthyHelper.setFemaleHealthyInfo(userModel, currCal)}


    override fun syncSetAuto(auto: AutoMeasureData?): ICommand {
        // A null auto returns before the connection check. Because let is inline, the return
        // inside it exits syncSetAuto itself.
        auto?.let {
            if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
                Dt.d("WriteOrder syncSetAuto  return")
                return this
            }

            sendBytes(CommandBytes.build(AUTO.type, AUTO.byteLength, AUTO.dataLength, true, auto))
        }
        return this
    }

    override fun syncSetLanguage(): ICommand {
        sendCommandType(LANGUAGE)
        return this
    }

    override fun syncSetTime(): ICommand {
        sendCommandType(TIME)
        return this
    }

    override fun syncSetTimeStyle(): ICommand {
        sendCommandType(TIME_STYLE)
        return this
    }

    override fun syncSetUnit(userModel: UserModel?): ICommand {
        // Logs before the connection guard, so the log appears even when nothing is sent. A packet
        // also needs a non-empty deviceCode.
        Dt.d("WriteOrder syncSetUnit  userModel="+userModel)

        if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d("WriteOrder syncSetUnit  return")
            return this
        }

        userModel?.takeIf { !TextUtils.isEmpty(userModel.deviceCode) }?.let {
            sendBytes(getUserModelBytes(UNIT, userModel))
        }

        return this
    }

    override fun syncSetUserInfo(userModel: UserModel?): ICommand {
        if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d("WriteOrder syncSetUserInfo  return")
            return this
        }

        // A null user model, or one with an empty deviceCode, sends nothing even while connected.
        userModel?.takeIf { !TextUtils.isEmpty(userModel.deviceCode) }?.let{
            sendBytes(getUserModelBytes(USER_INFO, userModel))
        }

        return this
    }

    override fun syncSetWeather(weather: Weather?): ICommand {
        if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d("WriteOrder syncSetWeather  return")
            return this
        }

        val beforeTime = PreferenceUtil.getInstance().getLong(context, "weatherTime", 0L)
        // Example: with weatherTime stored 20 minutes ago, elapsed is 1,200,000 ms, below the
        // 1,800,000 ms interval, so nothing is sent. At 31 minutes it is 1,860,000 ms and both
        // packets go out.
        val elapsed = System.currentTimeMillis() - beforeTime
        Dt.d("data****", "WriteOrder writeForSetWeather 同步 distance=$elapsed, weather=$weather")

        // The weather and altitude packets go out only when more time than WEATHER_INTERVAL has
        // passed since the stored "weatherTime" and weather is non-null. With no stored time the
        // default 0 makes the gap the full epoch time, so the first call sends.
        if(elapsed > WEATHER_INTERVAL && weather != null) {
            sendBytes(CommandBytes.build(WEATHER.type, WEATHER.byteLength, WEATHER.dataLength, true, weather))
            // Blocks the calling thread for 500 ms between the weather packet and the altitude
            // packet. Both packets are built from the same Weather object.
            Thread.sleep(500)
            sendBytes(CommandBytes.build(ALTITUDE.type, ALTITUDE.byteLength, ALTITUDE.dataLength, true, weather))
            Dt.d("WriteOrder syncSetWeather  send weather command")
        }
        return this
    }

    override fun updateSyncData(): ICommand {
        sendCommandType(UPDATE_DATA)
        return this
    }

    fun sendCommandType(type: DialDataType) {
        // When the watch is not connected, nothing is sent and the call returns early; the
        // other methods use the same guard.
        if(SportSyncVm.getBleStatus() != BleStatus.BLE_WATCH_CONNECTED) {
            Dt.d("WriteOrder selectCommandType  return")
            return
        }

        // This overload takes context, unlike the data-carrying builds, and carries no payload
        // object.
        sendBytes(CommandBytes.build(context, type.type, type.byteLength, type.dataLength, true))
    }

    /**
     * Only builds the packet and does not send it. setSportTarget, syncSetUnit and syncSetUserInfo
     * share it with different command types.
     */
    fun getUserModelBytes(command: DialDataType, userModel: UserModel?): ByteArray = CommandBytes.build(command.type, command.byteLength,
            command.dataLength, true, userModel)

    /**
     * The action byte is the enum ordinal, so reordering FindAction's constants changes what the
     * watch receives.
     */
    override fun findWatch(action: FindAction): ICommand {
        // Fixed find-watch packet; the last byte carries the requested action
        sendBytes(byteArrayOf(0xaa.toByte(), 0x38.toByte(), 0x01.toByte(), 0x00.toByte(), 0xf0.toByte(),
            0xf0.toByte(), 0xf0.toByte(), 0xf0.toByte(), (action.ordinal).toByte()))
        return this
    }

    /**
     * Goes to the connected watch's client. Send exceptions are logged and swallowed.
     */
    fun sendBytes(bytes: ByteArray) {
        // When watchClient is null the safe call skips sending and nothing is reported, so the
        // packet is dropped without a trace.
        try { BleServiceHelper.watchClient?.sendCommand(bytes) }
        catch (e: Exception) { TopExceptionHandler.getInstance(context).reportCrash(e, "WriteOrder sendCommand() e:" + e.message) }
    }

    /**
     * Goes through sendCommandType, so it is dropped when the watch is not connected.
     */
    fun sendFirmwareVersion() = sendCommandType(FIRMWARE_VERSION)

    fun sendSmartDeviceData(dataType: Int) {
        Dt.d("WriteOrder synSmartDeviceData dataType=$dataType")
        // The caller's raw dataType is used with a fixed byteLength of 8 and dataLength of 0.
        // There is no connection check here.
        sendBytes(CommandBytes.build(context, dataType, 8, 0, true))
    }

    fun sendFemaleHealthy(data: IntArray) {
        Dt.d("WriteOrder syncFemaleHealthy entry data=" + data.size)
        // Only an array whose size exactly equals FEMALE_HEALTHY.dataLength is sent; a shorter or
        // longer array is logged and dropped.
        if(data.size == FEMALE_HEALTHY.dataLength){
            sendBytes(CommandBytes.build(FEMALE_HEALTHY.type, FEMALE_HEALTHY.byteLength, FEMALE_HEALTHY.dataLength, true, data))
        }else{
            Dt.d("WriteOrder syncFemaleHealthy data length invalided...")
        }
    }

    fun saveThumb(dialPoint: String?, bgBitmap: Bitmap?, typeBitmap: Bitmap?) {
        // A null dialPoint skips the save. Otherwise the merge and file write run on
        // ThreadPoolUtil, so this returns before the thumbnail exists.
        dialPoint?.let{
            ThreadPoolUtil.execRunnable { saveThumbBitmap(bgBitmap, typeBitmap, dialPoint)}
        }
    }
}
