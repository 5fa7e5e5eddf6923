/*
 * Describes each health metric shown to the user, with its numeric type code, icon and title, and
 * formats a raw integer reading into styled text. Each constant overrides getData. Most of them
 * return a placeholder for -1, and otherwise build HTML with the number in a bigger font and parse
 * it with Html.fromHtml. The HealthDataState argument supplies per-metric enabled flags, which
 * make some constants return null, and an extra value that is added to the reading or shown beside
 * it. getHealthy maps a stored type code back to a constant.
 */
package Weldalor

import common.PreferenceUtil
import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.db.LoadDataUtil
import java.util.Locale

/**
 * type is the code matched by getHealthy; resId and textId are the icon and title resources.
 */
enum class HealthyType(val type: Int, @DrawableRes val resId: Int, @StringRes val textId: Int) {
    HEART(1, R.mipmap.state_hr, R.string.healthy_heart) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            // A missing reading returns the placeholder even when heartEnabled is false, while a
            // real reading returns null if heart display is off.
            if (data == -1) {
                return SpannableStringBuilder("--" + "Bpm")
            } else {
                val htmlString =
                    String.format(Locale.ENGLISH, "<big>%d</big> Bpm", data)
                val spanned = Html.fromHtml(htmlString)
                return if (dataVar.heartEnabled) spanned else null
            }
        }
    },
    STEP(2, R.mipmap.state_steps_32, R.string.healthy_step) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            val htmlString: String =
                String.format(Locale.ENGLISH, "<big>%d</big> steps", data)
            return Html.fromHtml(htmlString)
        }
    },
    SLEEP(3, R.mipmap.state_sleep, R.string.healthy_sleep) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            // data and extra are summed before splitting, e.g. data 400 and extra 50 give 450,
            // shown as 07h30min.
            val sleepHour = (data + dataVar.extra) / 60
            val sleepMin = (data + dataVar.extra) % 60
            val htmlString = String.format(
                Locale.ENGLISH, "<big>%02d</big>h<big>%02d</big>min",
                sleepHour, sleepMin
            )
            return Html.fromHtml(htmlString)
        }
    },
    ECG(4, R.mipmap.state_ecg, R.string.healthy_ecg) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            if (data == -1) {
                return SpannableStringBuilder("--" + "Bpm")
            } else {
                // Readings of zero or below, other than -1, still render, with -- in place of the
                // number.
                val value = when {
                    data > 0 -> {
                        data.toString()
                    }
                    else -> "--"
                }
                val htmlString =
                    String.format(Locale.ENGLISH, "<big>%s</big> Bpm", value)
                return Html.fromHtml(htmlString)
            }
        }
    },
    BLOOD_OXYGEN(5, R.mipmap.state_spo2, R.string.healthy_blood_oxygen) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            if (data == -1) {
                return SpannableStringBuilder("--%")
            } else {
                val stateHtml =
                    String.format(Locale.ENGLISH, "<big>%d</big>%%", data)
                val spanned = Html.fromHtml(stateHtml)
                return if (dataVar.spo2Enabled) spanned else null
            }
        }
    },
    BLOOD_PRESSURE(6, R.mipmap.state_bp, R.string.healthy_blood_pressure) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            if (data == -1) {
                return SpannableStringBuilder("--" + "mmhg")
            } else {
                // data is printed before the slash and extra after it, e.g. 120 and 80 give
                // 120/80mmhg.
                val stateHtml =
                    String.format(
                        Locale.ENGLISH, "<big>%d/%d</big>mmhg",
                        data, dataVar.extra
                    )
                val spanned = Html.fromHtml(stateHtml)
                return if (dataVar.bpEnabled) spanned else null
            }
        }
    },
    TEMPERATURE(7, R.mipmap.state_temperature, R.string.healthy_temp) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
            var spanned =
                Html.fromHtml("--\u2103")
            // The unit comes from the current user's stored profile; a null profile is not 0, so
            // Fahrenheit is used.
            val userInfo =
                LoadDataUtil.newInstance().getUserInfo(PreferenceUtil.getInstance().getUserId(context))
            if (data == -1) {
                spanned = if (userInfo?.tempUnit == 0) {
                    Html.fromHtml("--\u2103")
                } else {
                    Html.fromHtml("--\u2109")
                }
            } else {
                // When tempEnabled is false, the Celsius placeholder set above is returned even
                // for a real reading.
                if (dataVar.tempEnabled) {
                    spanned = if (userInfo?.tempUnit == 0) {
                        // data is in tenths of a degree Celsius, so 365 is shown as 36.5.
                        val stateHtml = String.format(
                            Locale.ENGLISH,
                            "<big>%.1f</big> \u2103",
                            data / 10f
                        )
                        Html.fromHtml(stateHtml)
                    } else {
                        // For data 365 this gives 36.5 * 9 / 5 + 32 = 97.7.
                        val stateHtml = String.format(
                            Locale.ENGLISH,
                            "<big>%.1f</big> \u2109",
                            data / 10f * 9 / 5 + 32
                        )
                        Html.fromHtml(stateHtml)
                    }
                }
            }
            // Unlike the other constants, this one never returns null.
            return SpannableStringBuilder(spanned)
        }
    },
    FEMALE_HEALTHY(
        8,
        R.mipmap.period_female,
        R.string.female_healthy_main_title
    ) {
        override fun getData(context: Context, data: Int, dataVar: HealthDataState): SpannableStringBuilder? {
            // data is used as a string resource id, and extra as the day count filled into the
            // safe-days format.
            return when (data) {
                -1 -> SpannableStringBuilder(context.getString(R.string.no_set_female_cycle))
                else -> getSpannableStringBuilder(
                    context,
                    data,
                    R.string.female_healthy_safe_days,
                    dataVar.extra
                )
            }
        }
    };

    companion object {
        @JvmStatic
        fun getHealthy(type: Int): HealthyType {
            // Takes the first constant with a matching code; unknown codes fall back to HEART
            // instead of failing.
            val healthyType = values().filter { it.type == type }
            return if (healthyType.isNotEmpty()) healthyType[0] else HEART
        }
    }

    open fun getData(context: Context, data: Int, dataVar: HealthDataState): Spanned? {
        return null
    }

    /**
     * Builds the stateId string followed by the resId format filled with interval, then enlarges
     * the first run of digits to 24dp; a stateId of 0 returns null.
     */
    fun getSpannableStringBuilder(
        context: Context,
        stateId: Int, resId: Int, interval: Int
    ): SpannableStringBuilder? {
        if (stateId == 0) return null
        val effectStr = context.getString(stateId)
        val toSpanSrc =
            context.getString(resId)
        val source = String.format(toSpanSrc, interval)
        val str = effectStr + source
        val spannableStringBuilder = SpannableStringBuilder(str)
        val textLength: Int = str.length
        // The span starts at the first digit in the combined text and covers as many characters as
        // interval has digits, e.g. 12 covers two; if there is no digit, no span is set.
        for (i in 0 until textLength) {
            val ch = str[i]
            if (ch in '0'..'9') {
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(
                        24,
                        true
                    ), i, i + interval.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                break
            }
        }
        return spannableStringBuilder
    }
}
