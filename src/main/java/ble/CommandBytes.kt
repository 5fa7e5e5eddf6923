package ble

import android.content.Context
import android.text.format.DateFormat

import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData
import com.norsavo.blewatch.base.db.dbModel.ScheduleData
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.db.dbModel.Weather

import dial.DialDataType

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the frames the app writes to the watch, in the layout BaseBleManager reads back:
 * 0xAA, type, payload length (2 bytes LE), time (4 bytes LE: epoch seconds, or F0F0F0F0 when no
 * time is stamped), payload. A payload shorter than the command's dataLength is padded with zeros.
 * Numbers in payloads are little-endian.
 */
object CommandBytes {
    /** A phone notification shown on the watch: id, title length, title, text (UTF-8). */
    const val PROMPT = 0x45
    /** A dial transfer message: messageId, OS, device type, then its data. */
    const val DIAL_INFO = 0x5D
    /** A dial file block: mode, dial type, then address, block count and content. */
    const val DIAL_FILE = 0x5E

    private fun frame(type: Int, dataLength: Int, withTime: Boolean, payload: ByteArray): ByteArray {
        val data = if (payload.size < dataLength) payload.copyOf(dataLength) else payload
        val out = ByteArrayOutputStream()
        out.write(0xAA)
        out.write(type)
        le(out, data.size.toLong(), 2)
        if (withTime) le(out, System.currentTimeMillis() / 1000, 4) else repeat(4) { out.write(0xF0) }
        out.write(data)
        return out.toByteArray()
    }

    private fun le(out: ByteArrayOutputStream, value: Long, bytes: Int) {
        for (i in 0 until bytes) out.write(((value shr (8 * i)) and 0xFF).toInt())
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun text(s: String?) = (s ?: "").toByteArray(Charsets.UTF_8)

    /**
     * A command with one byte per value; without values, the payload that the type itself asks
     * for (time, time style, language) or none.
     */
    @JvmStatic
    fun build(context: Context, type: Int, byteLength: Int, dataLength: Int, withTime: Boolean, vararg values: Int): ByteArray {
        val payload = if (values.isNotEmpty()) bytes(*values) else when (type) {
            DialDataType.TIME.type -> {
                val c = Calendar.getInstance()
                val out = ByteArrayOutputStream()
                le(out, c.get(Calendar.YEAR).toLong(), 2)
                out.write(bytes(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_WEEK) - 1,
                    TimeZone.getDefault().getOffset(c.timeInMillis) / (15 * 60 * 1000)))
                out.toByteArray()
            }
            DialDataType.TIME_STYLE.type -> bytes(if (DateFormat.is24HourFormat(context)) 1 else 0)
            DialDataType.LANGUAGE.type -> Locale.getDefault().language.toByteArray(Charsets.US_ASCII)
            else -> ByteArray(0)
        }
        return frame(type, dataLength, withTime, payload)
    }

    @JvmStatic
    fun build(type: Int, byteLength: Int, dataLength: Int, withTime: Boolean, values: IntArray): ByteArray =
        frame(type, dataLength, withTime, bytes(*values))

    /** Unit: distance unit, temperature unit. User info: sex, age, height, weight, daily goals. */
    @JvmStatic
    fun build(type: Int, byteLength: Int, dataLength: Int, withTime: Boolean, user: UserModel?): ByteArray {
        val out = ByteArrayOutputStream()
        if (user != null) when (type) {
            DialDataType.UNIT.type -> out.write(bytes(user.unit, user.tempUnit))
            else -> {
                val birthYear = user.birthday?.take(4)?.toIntOrNull()
                val age = if (birthYear == null) 0 else Calendar.getInstance().get(Calendar.YEAR) - birthYear
                if (type == DialDataType.USER_INFO.type) out.write(bytes(user.sex, age, user.height, user.weight))
                le(out, user.stepsPlan.toLong(), 4)
                le(out, user.sleepPlan.toLong(), 2)
                le(out, user.caloriePlan.toLong(), 2)
            }
        }
        return frame(type, dataLength, withTime, out.toByteArray())
    }

    /** Heart rate, SpO2, blood pressure and temperature switches, then the interval in minutes. */
    @JvmStatic
    fun build(type: Int, byteLength: Int, dataLength: Int, withTime: Boolean, auto: AutoMeasureData): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(bytes(if (auto.heartEnabled) 1 else 0, if (auto.spo2Enabled) 1 else 0, if (auto.bpEnabled) 1 else 0,
            if (auto.tempEnabled) 1 else 0))
        le(out, auto.interval.toLong(), 2)
        return frame(type, dataLength, withTime, out.toByteArray())
    }

    /** Weather: the forecast text as stored; altitude: the elevation in metres. */
    @JvmStatic
    fun build(type: Int, byteLength: Int, dataLength: Int, withTime: Boolean, weather: Weather): ByteArray {
        val out = ByteArrayOutputStream()
        if (type == DialDataType.ALTITUDE.type) le(out, weather.elevation.toLong(), 4) else out.write(text(weather.weatherList))
        return frame(type, dataLength, withTime, out.toByteArray())
    }

    /** A schedule: index, type, time (epoch seconds), message. */
    @JvmStatic
    fun build(type: Int, schedule: ScheduleData): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(bytes(schedule.index, schedule.type))
        le(out, schedule.time / 1000, 4)
        out.write(text(schedule.msg))
        return frame(type, 0, true, out.toByteArray())
    }

    /** A call to the watch: number length, number, name. */
    @JvmStatic
    fun build(type: Int, number: String?, name: String?, withTime: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(text(number).size)
        out.write(text(number))
        out.write(text(name))
        return frame(type, 0, withTime, out.toByteArray())
    }

    @JvmStatic
    fun buildPrompt(title: String?, text: String?, id: Int): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(id)
        out.write(text(title).size)
        out.write(text(title))
        out.write(text(text))
        return frame(PROMPT, 0, true, out.toByteArray())
    }

    /** dataLength 2 carries mode and dial type only; longer adds address, block count and content. */
    @JvmStatic
    fun buildDialFileCommand(dataLength: Int, mode: Int, typeOfDial: Byte, address: Int, length: Int, content: ByteArray?): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(mode)
        out.write(typeOfDial.toInt())
        if (dataLength > 2) {
            le(out, address.toLong(), 4)
            out.write(length)
            out.write(content ?: ByteArray(0))
        }
        return frame(DIAL_FILE, dataLength, false, out.toByteArray())
    }

    /** dataLength 2: id and OS; 5: adds device type and total count; longer: device type and data. */
    @JvmStatic
    fun buildDialCommand(byteLength: Int, dataLength: Int, messageId: Int, mobileOS: Int, typeOfDevice: Int,
                         totalNumber: Int, data: ByteArray?): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(bytes(messageId, mobileOS))
        if (dataLength == 5) {
            out.write(typeOfDevice)
            le(out, totalNumber.toLong(), 2)
        } else if (dataLength > 2) {
            out.write(typeOfDevice)
            out.write(data ?: ByteArray(0))
        }
        return frame(DIAL_INFO, dataLength, false, out.toByteArray())
    }
}
