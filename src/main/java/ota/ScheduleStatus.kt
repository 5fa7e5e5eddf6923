/*
 * A serializable pair of type code and status, defaulting to 0 and 255.
 */
package ota

import java.io.Serializable

class ScheduleStatus(
    val type: Int = 0,
    val status: Int = 255
) : Serializable {
    override fun toString(): String {
        return "ScheduleStatus(type='$type', status='$status')"
    }
}
