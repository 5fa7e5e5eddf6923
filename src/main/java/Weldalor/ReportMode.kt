/*
 * Report modes by wire value; get indexes by ordinal, so 0 gives REPORT_WRITE and other values
 * throw.
 */
package Weldalor

enum class ReportMode(val value: Int) {
    REPORT_WRITE(0x00),
    REPORT_DISCARD(0x01);

    companion object {
        @JvmStatic
        fun get(type: Int) = values()[type]
    }
}
