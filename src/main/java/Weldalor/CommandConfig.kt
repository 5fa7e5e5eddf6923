/*
 * Holds shared constant keys for command data, plus a ten-second timeout in milliseconds.
 */
package Weldalor

class CommandConfig {
    companion object {
        @JvmStatic
        val DATA_KEY = "data_command"
        @JvmStatic
        val TIMEOUT: Long = 10 * 1000
        @JvmStatic
        val COMMAND_KEY = "command"
    }
}
