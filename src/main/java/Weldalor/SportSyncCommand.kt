/*
 * Command byte values for syncing sport status and data between the app and the watch.
 */
package Weldalor

enum class SportSyncCommand(val value: Int) {

    SYNC_SPORT_STATUS_FROM_APP(0x5a),
    SYNC_SPORT_STATUS_FROM_WATCH(0x80),
    SYNC_SPORT_DATA_FROM_APP(0x59)

}
