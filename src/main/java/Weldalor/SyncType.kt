/*
 * Data types that can be synced, each with its numeric code from 0x01 to 0x11.
 */
package Weldalor

enum class SyncType(val value: Int) {

    SYNC_TYPE_STEP(0x01),
    SYNC_TYPE_HEART(0x02),
    SYNC_TYPE_SLEEP(0x03),
    SYNC_TYPE_RUN(0x04),
    SYNC_TYPE_ONFOOT(0x05),
    SYNC_TYPE_MARATHON(0x06),
    SYNC_TYPE_ROPE_SHIPPING(0x07),
    SYNC_TYPE_SWIMMING(0x08),
    SYNC_TYPE_ROCK_CLIMBING(0x09),
    SYNC_TYPE_SKIING(0x0A),
    SYNC_TYPE_RIDING(0x0B),
    SYNC_TYPE_ROWING(0x0C),
    SYNC_TYPE_BUNGEE_JUMPING(0x0D),
    SYNC_TYPE_MOUNTAINEERING(0x0E),
    SYNC_TYPE_PARACHUTE(0x0F),
    SYNC_TYPE_GOLF(0x10),
    SYNC_TYPE_SURFING(0x11);

    companion object {
        @JvmStatic
        fun getType(type: Int): SyncType {
            // Linear search by value; an unmatched code, such as 0 or 0x12, falls back to
            // SYNC_TYPE_STEP instead of failing.
            values().forEach {
                if (it.value == type)
                    return it
            }

            return SYNC_TYPE_STEP
        }
    }
}
