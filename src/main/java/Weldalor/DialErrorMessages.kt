/*
 * Maps numeric error codes from dial and OTA operations to localized messages read from app
 * resources, building both tables once in the constructor. Dial and OTA codes live in separate
 * maps, so a code such as 4114 can be looked up in either. Unknown codes fall back to a generic
 * send-failure or upgrade-failure string. The companion extends ArgSingleton, with the private
 * constructor as its factory.
 */
package Weldalor

import util.ArgSingleton
import android.content.Context
import com.norsavo.blewatch.base.R

class DialErrorMessages private constructor(val context: Context) {

    val limit: Int = 4
    private val dialErrors: MutableMap<Int, String> = mutableMapOf()
    private val otaErrors: MutableMap<Int, String> = mutableMapOf()

    init {
        // dialError message
        val errors = context.resources.getStringArray(R.array.dial_errors)
        // Codes 1 through 41 take the array entries in order, so code 1 maps to index 0; the array
        // must hold at least 41 entries or this throws.
        for (i in 1..41) dialErrors[i] = errors[i - 1]
        dialErrors[12292] = context.getString(R.string.dial_switch_fail)
        dialErrors[16385] = context.resources.getString(R.string.ble_error)
        dialErrors[4114] = context.resources.getString(R.string.ota_disconnect)
        dialErrors[16662] = context.resources.getString(R.string.ota_send_res_error)
        dialErrors[12545] = context.resources.getString(R.string.dial_switch_fail)
        dialErrors[12293] = context.resources.getString(R.string.dial_switch_fail)
        //OtaError
        otaErrors[16386] = context.resources.getString(R.string.low_voltage)
        otaErrors[16401] = context.resources.getString(R.string.ota_reconnect_timeout)
        otaErrors[12299] = context.resources.getString(R.string.ota_firmware_timeout)
        otaErrors[4114] = context.resources.getString(R.string.ota_disconnect)
        otaErrors[12295] = context.resources.getString(R.string.ota_reply_timeout)
    }

    /**
     * 控制表盘error message
     *
     * @param what error code
     * @return message
     */
    fun getDialError(what: Int): String = dialErrors[what] ?: context.getString(R.string.user_send_fail)

    /**
     * ota升级失败error message
     *
     * @param what error code
     * @return message
     */
    fun getOtaError(what: Int): String =  otaErrors[what] ?: context.getString(R.string.ota_upgrade_fail)

    companion object : ArgSingleton<DialErrorMessages, Context>(::DialErrorMessages)
}
