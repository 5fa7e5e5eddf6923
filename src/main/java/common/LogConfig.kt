package common

/**
 * Logging switches of the SDK. IClient.setLogcat drives the console, IClient.setWriteLog the log
 * file that LogWriter writes.
 */
object LogConfig {
    var isConsoleLogEnabled = false
    var isFileLogEnabled = false
    val isEnabled get() = isConsoleLogEnabled || isFileLogEnabled
}
