/*
 * Holds mutable process-wide settings; both lateinit server URLs must be assigned before being
 * read, or access throws.
 */
package transfer

object AppSettings {
    lateinit var SERVER_URL_TEST: String
    lateinit var SERVER_URL_REL: String
    var sdkMode = false
    var foregroundService = true
    var showNotifyIcon = true
    var flagD = false
    var updateNotification = true
    var resolutionLarge = "320*385"
    var resolutionSmall = "192*233"

}
