/*
 * Lists watch activity and measurement states, each with an integer code, plus a lookup that turns
 * an index into a state.
 */
package ota

enum class DeviceState(val value: Int) {
    START(0),
    MOVING(1),
    PASUE(2),
    RECOVER(3),
    END(4),
    OTHER(5),
    BREATH(6),
    HEART(7),
    BLOOD_Oxygen(8),
    BLOOD_Press(9),
    CALLING(10),
    CHARGING(11),
    NO_MOVING(12),
    UNKNOW(-1);

    companion object {
        //按序号取状态，越界时返回UNKNOW
        @JvmStatic
        fun getStatus(i : Int): DeviceState {
            // The lookup goes by position in the declaration, not by value: codes 0 to 12 match
            // their positions, and index 13 gives UNKNOW.
            return DeviceState.values().getOrNull(i) ?: UNKNOW
        }
    }
}
