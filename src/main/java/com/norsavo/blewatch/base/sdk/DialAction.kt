/*
 * Holds one dial event: its fixed type and status plus an error code, progress, charge, file path
 * and command address. It is built through create followed by chained setters that each return the
 * same object.
 */
package com.norsavo.blewatch.base.sdk

class DialAction private constructor(
    val type: DialType,
    val status: DialStatus,
) {
    /**
     * Starts at -1, as progress does, while charge and address start at 0 and filePath at null.
     * toString leaves out codeErr and charge.
     */
    var codeErr: Int = -1
    var progress: Float = -1f
    var charge: Int = 0
    var filePath: String? = null
    var address: Int = 0

    fun setErr(codeErr: Int) = apply { this.codeErr = codeErr }
    fun setProg(progress: Float) = apply { this.progress = progress }
    fun setChargeErr(charge: Int) = apply { this.charge = charge }
    fun setDialPath(path: String?) = apply { this.filePath = path }

    fun setCmdAddress(addr: Int) = apply { this.address = addr }

    companion object Build {
        fun create(type: DialType, status: DialStatus): DialAction {
            return DialAction(type, status)
        }
    }

    override fun toString(): String {
        return "DialAction(type=$type, status=$status, progress=$progress, filePath=$filePath, address=$address)"
    }
}
