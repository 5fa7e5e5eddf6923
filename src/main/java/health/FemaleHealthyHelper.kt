/*
 * Keeps the user's period length, cycle length and last start date in preferences, turns them into
 * per-day calendar schemes for a month view, and sends today's state to a connected watch.
 * setFemaleHealthyInfo parses the user model, sizes the fertile window, then calls
 * addNextCalendarSchemes and addPreCalendarSchemes to fill one map keyed by each day's string
 * form. The fields lastDuration, lastInterval, startCal and isAppLoad persist between calls, so
 * the watch is written only when the inputs change or isAppLoad is set. Incomplete user data sends
 * an all-zero payload instead and yields null.
 */
package health

import common.PreferenceUtil
import ble.WriteOrder
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarUtil
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.View.HealthyMonthView
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.sdk.BleStatus
import com.norsavo.blewatch.base.sdk.SdkClient
import com.norsavo.blewatch.base.vm.SportSyncVm
import java.util.Locale

/**
 * 女性健康辅助类
 */
object FemaleHealthyHelper {
    /**
     * Preference keys shared by the setters and getters below; all three values are stored as
     * longs.
     */
    const val KEY_PERIOD_DURATION = "periodDuration"
    const val KEY_PERIOD_START_INTERVAL = "periodStartInterval"
    const val KEY_LAST_PERIOD_START_TIME = "lastPeriodStartTime"

    fun setDurationDays(context: Context, days: Long) {
        Dt.d("FemaleHealthy setDurationDays days = $days")
        PreferenceUtil.getInstance().putLong(context, KEY_PERIOD_DURATION, days)
    }

    fun setIntervalDays(context: Context, time: Long) {
        Dt.d("FemaleHealthy setIntervalDays time = $time")
        PreferenceUtil.getInstance().putLong(context, KEY_PERIOD_START_INTERVAL, time)
    }

    fun setStartTime(context: Context, time: Long) {
        Dt.d("FemaleHealthy setStartTime time = $time")
        PreferenceUtil.getInstance().putLong(context, KEY_LAST_PERIOD_START_TIME, time)
    }

    /**
     * Each getter returns the stored long as text, so an unset key reads as "0" rather than null
     * or an empty string.
     */
    fun getIntervalDays(context: Context): String {
        return PreferenceUtil.getInstance().getLong(context, KEY_PERIOD_START_INTERVAL, 0L).toString()
    }

    fun getStartTime(context: Context): String {
        return PreferenceUtil.getInstance().getLong(context, KEY_LAST_PERIOD_START_TIME, 0L).toString()
    }

    fun getDurationDays(context: Context): String {
        return PreferenceUtil.getInstance().getLong(context, KEY_PERIOD_DURATION, 0L).toString()
    }

    /**
     * java.util.Calendar months are zero-based, hence the +1; the result carries only year, month
     * and day, matching the keys built by createCalendar.
     */
    fun today(): Calendar {
        val calendar: java.util.Calendar = java.util.Calendar.getInstance(Locale.ENGLISH)
        val result: Calendar = Calendar()
        result.year = calendar[java.util.Calendar.YEAR]
        result.month = calendar[java.util.Calendar.MONTH] + 1
        result.day = calendar[java.util.Calendar.DATE]
        return result
    }

    fun createCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar= Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }

    /**
     * 从上次经期开始日起向后标记 periodTime 个周期的日历事件
     */
    fun addNextCalendarSchemes(
        durationDays: Int,
        periodInterval: Int,
        mapSchemeCollection: MutableMap<String, Calendar>,
        currentDate: Calendar,
        periodTime: Int,
        lastStartTime: Calendar,
        easyPregStart: Int,
        easyPregEnd: Int,
        isEasyPregnancy: Boolean
    ) {
        var startCalendar: Calendar = lastStartTime
        // Each outer pass covers one whole cycle of periodInterval consecutive days, so periodTime
        // 7 with interval 28 tags 196 days forward from the start date.
        for (i in 0 until periodTime) { //周期数量
            var j = 1
            while (j <= periodInterval) {
                // Days left in the cycle including this one: with interval 28, day j=1 gives "28"
                // and j=28 gives "1"; it becomes the scheme's second text.
                val oneCycleText = "${periodInterval - j + 1}"
                // Period days take priority over the fertile and safe checks; type 0 marks a
                // period day before currentDate and type 1 one on or after it, because differ is
                // negative only for earlier dates.
                if (j <= durationDays) {
                    if (startCalendar.differ(currentDate) < 0) {
                        startCalendar.addScheme(
                            0,
                            Color.parseColor("#FF4069"),
                            "$j", oneCycleText
                        )
                    } else {
                        startCalendar.addScheme(
                            1,
                            Color.parseColor("#FF4069"),
                            "$j", oneCycleText
                        )
                    }
                } else if (isEasyPregnancy) {
                    // The scheme text counts days within the phase: with interval 28, duration 5
                    // and a window of 10..19, j=12 gives "3", j=22 gives "3" after the window and
                    // j=7 gives "2" before it.
                    if (j in easyPregStart..easyPregEnd) { //易孕期
                        startCalendar.addScheme(
                            2,
                            Color.parseColor("#4097FF"),
                            "${j - easyPregStart + 1}", oneCycleText
                        )
                    } else if (j > easyPregEnd) { //安全期
                        startCalendar.addScheme(
                            3,
                            Color.parseColor("#FFFFFF"),
                            "${j - easyPregEnd}", oneCycleText
                        )
                    } else if (j < easyPregStart) { //安全期
                        startCalendar.addScheme(
                            3,
                            Color.parseColor("#FFFFFF"),
                            "${j - durationDays}", oneCycleText
                        )
                    }
                } else {
                    startCalendar.addScheme(
                        3,
                        Color.parseColor("#FFFFFF"),
                        "${j - durationDays}", oneCycleText
                    )
                }
                // The day object is stored before stepping, so the passed lastStartTime itself
                // becomes the first entry and receives the first scheme.
                mapSchemeCollection[startCalendar.toString()] = startCalendar
                startCalendar = CalendarUtil.getNextCalendar(startCalendar)
                ++j
            }
        }
    }

    /**
     * Mirrors addNextCalendarSchemes backwards: j counts down from periodInterval, so the day just
     * before the start date is the last day of the previous cycle (its second text is "1"), and
     * the same type and text rules apply.
     */
    private fun addPreCalendarSchemes(
        durationDays: Int,
        periodInterval: Int,
        mapSchemeCollection: MutableMap<String, Calendar>,
        currentDate: Calendar,
        periodTime: Int,
        lastStartTime: Calendar,
        easyPregStart: Int,
        easyPregEnd: Int,
        isEasyPregnancy: Boolean
    ) {
        var startCalendar: Calendar = lastStartTime
        for (i in 0 until periodTime) { //time  周期数量
            var j = periodInterval
            while (j >= 1) {
                val oneCycleText = "${periodInterval - j + 1}"
                // Stepping back before tagging keeps the start date itself out of this walk, so
                // the forward pass alone decides its scheme.
                startCalendar = CalendarUtil.getPreCalendar(startCalendar)
                if (j <= durationDays) {
                    if (startCalendar.differ(currentDate) < 0) {
                        startCalendar.addScheme(
                            0,
                            Color.parseColor("#FF4069"),
                            "$j", oneCycleText
                        )
                    } else {
                        startCalendar.addScheme(
                            1,
                            Color.parseColor("#FF4069"),
                            "$j", oneCycleText
                        )
                    }
                } else if (isEasyPregnancy) {
                    if (j in easyPregStart..easyPregEnd) { //易孕期
                        startCalendar.addScheme(
                            2,
                            Color.parseColor("#4097FF"),
                            "${j - easyPregStart + 1}", oneCycleText
                        )
                    } else if (j > easyPregEnd) { //安全期
                        startCalendar.addScheme(
                            3,
                            Color.parseColor("#FFFFFF"),
                            "${j - easyPregEnd}", oneCycleText
                        )
                    } else if (j < easyPregStart) { //安全期
                        startCalendar.addScheme(
                            3,
                            Color.parseColor("#FFFFFF"),
                            "${j - durationDays}", oneCycleText
                        )
                    }
                } else {
                    startCalendar.addScheme(
                        3,
                        Color.parseColor("#FFFFFF"),
                        "${j - durationDays}", oneCycleText
                    )
                }
                // Keys are the day's string form, so any day already in the map is replaced by the
                // object tagged here.
                mapSchemeCollection[startCalendar.toString()] = startCalendar
                --j
            }
        }
    }

    /**
     * State from the last call; the -1 starting values make the first complete call count as a
     * change.
     */
    var lastDuration = -1
    var lastInterval = -1
    lateinit var startCal: Calendar
    /**
     * Starts true so the first complete call syncs even without a change; it is cleared after a
     * send or when data is missing.
     */
    var isAppLoad = true

    fun setFemaleHealthyInfo(userModel: UserModel, currCal: Calendar): Map<String, Calendar>? {
        // Any missing field means no cycle can be drawn: the watch gets seven zeros and the caller
        // gets null instead of a map.
        if (TextUtils.isEmpty(userModel.lastPeriodStartTime)
            || TextUtils.isEmpty(userModel.periodDuration)
            || TextUtils.isEmpty(userModel.periodStartInterval)
        ) {
            isAppLoad = false
            //清除女性健康参
            WriteOrder.getInstance(SdkClient.mApplication)
                .sendFemaleHealthy(intArrayOf(0, 0, 0, 0, 0, 0, 0))
            return null
        }
        var easyPregDays = 0
        val mapCalendar: MutableMap<String, Calendar> = HashMap()
        // toInt throws NumberFormatException for non-numeric text, so these fields must hold plain
        // integers.
        val durationDays = userModel.periodDuration.toInt()
        val periodInterval = userModel.periodStartInterval.toInt()
        // Keeps only the first 10 characters (yyyy-MM-dd); a shorter string makes substring throw.
        userModel.lastPeriodStartTime =
            userModel.lastPeriodStartTime.substring(0, 10)
        val startArray =
            userModel.lastPeriodStartTime.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val lastStartYear: Int
        val lastStartMonth: Int
        val lastStartDay: Int
        if (startArray.size == 3) { // 开始时间 yyyy-MM-dd
            lastStartYear = startArray[0].toInt()
            lastStartMonth = startArray[1].toInt()
            lastStartDay = startArray[2].toInt()
            val startCalendar: Calendar =
                createCalendar(lastStartYear, lastStartMonth, lastStartDay)
            // diff is today minus the start date in days, negative when the start date lies in the
            // future.
            val diff: Int = currCal.differ(startCalendar)
            // Schemes are built only when today falls in a bounded window of cycles around the
            // start date; otherwise the map stays empty and nothing is sent for today. An interval
            // of 0 fails both bounds, so the division below never sees zero.
            if (diff > -periodInterval && diff < 9 * periodInterval) {
                // Enough forward cycles to pass today plus six more: diff 40 with interval 28
                // gives 40/28+6 = 7; a negative diff truncates to 0, giving 6.
                val periodTime: Int = diff / periodInterval + 6
                // Days left for a fertile window after the period and a fixed 9-day tail: interval
                // 28 and duration 5 give 28-5-9 = 14.
                easyPregDays = periodInterval - durationDays - 9
                // With at least 10 spare days the window is fixed at 10 days ending 9 days before
                // the cycle end: interval 28 gives j 10..19, and easyPregDays is capped to 10.
                if (easyPregDays >= 10) {
                    val easyPregStart = periodInterval - 18
                    val easyPregEnd = periodInterval - 9
                    easyPregDays=10
                    addNextCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, periodTime, startCalendar,easyPregStart, easyPregEnd,true)
                    addPreCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, 6, startCalendar,easyPregStart, easyPregEnd,true)
                } else if (easyPregDays < 10 && easyPregDays >= 1) {
                    // The window begins right after the period: interval 20 and duration 5 give j
                    // 6..11.
                    val easyPregStart = durationDays + 1
                    val easyPregEnd = periodInterval - 9
                    addNextCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, periodTime, startCalendar,easyPregStart, easyPregEnd,true)
                    addPreCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, 6, startCalendar,easyPregStart, easyPregEnd,true)
                } else if (easyPregDays < 1) {
                    // Too short a cycle for any window: the count is zeroed and the fertile branch
                    // is turned off, so every non-period day is tagged safe.
                    easyPregDays=0
                    addNextCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, periodTime, startCalendar,0, 0,false)
                    addPreCalendarSchemes(durationDays,  periodInterval, mapCalendar, currCal, 6, startCalendar,0, 0,false)
                }
            }
            Dt.d("FemaleHealthy setFemaleHealthyInfo() duration=$durationDays,mDuration=${lastDuration},interval=$periodInterval,mInterval=${lastInterval},isAppLoad=${isAppLoad}")
            // Resync only on changed inputs or when isAppLoad is set; the last* fields are updated
            // even if nothing ends up being sent, so the same inputs will not trigger another
            // attempt unless isAppLoad is still true.
            if (durationDays != lastDuration
                || periodInterval != lastInterval
                || startCalendar != this.startCal || isAppLoad
            ) {
                lastDuration = durationDays
                lastInterval = periodInterval
                this.startCal = startCalendar

                // Safe days fill the rest of the cycle: interval 28, duration 5 and easyPregDays
                // 10 give 13.
                val safeDays = periodInterval - durationDays - easyPregDays
                val todayCalendar = mapCalendar[currCal.toString()]
                // Today has an entry only if it lies inside the days the walks covered; with no
                // entry nothing is sent.
                if (todayCalendar?.getSchemes() != null) {
                    var type = todayCalendar.getSchemes()[0].getType()
                    // Past and upcoming period days are reported alike, so type 1 folds into 0
                    // before the lookup.
                    if (type == 1) {
                        type = 0
                    }

                    // 已连接手表时同步给手表
                    if (SportSyncVm.getBleStatus() == BleStatus.BLE_WATCH_CONNECTED) {
                        if (type == 0 || type == 2 || type == 3
                        ) {

                            // Looks up the value sent for this scheme type; a null result skips
                            // the send, leaving isAppLoad unchanged.
                            val watchType = HealthyMonthView.typeValues[type]
                            if (watchType != null) {

                                isAppLoad = false
                                // Seven values: cycle length, period length, safe days, fertile
                                // days, today's looked-up type, today's day within its phase and
                                // days left in the cycle; the last two are parsed back from the
                                // scheme texts.
                                WriteOrder.getInstance(SdkClient.mApplication).sendFemaleHealthy(
                                    intArrayOf(
                                        periodInterval,
                                        durationDays,
                                        safeDays,
                                        easyPregDays,
                                        watchType,
                                        Integer.valueOf(todayCalendar.getSchemes()[0].getScheme()),
                                        Integer.valueOf(todayCalendar.getSchemes()[0].getOther())
                                    )
                                )
                            }
                            Dt.d("FemaleHealthy syncFemaleHealthy interval=$periodInterval,duration=$durationDays,safeDays=$safeDays,easyPregDays=$easyPregDays,type=$type,schame.scheme=${Integer.valueOf(
                                todayCalendar.getSchemes()[0].getScheme()
                            )},other=${Integer.valueOf(todayCalendar.getSchemes()[0].getOther())}")
                        }
                    }
                }
            }
        }

        return mapCalendar
    }
}
