/*
 * Names a device. mac and img are set after construction, and toString throws if either is still
 * unset.
 */
package com.norsavo.blewatch.base.Model

import java.io.Serializable

class DeviceModel(val name: String) : Serializable {
    lateinit var mac: String
    lateinit var img: String
    override fun toString(): String {
        return "DeviceModel(name='$name', mac='$mac', img='$img')"
    }
}
