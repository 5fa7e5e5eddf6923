/*
 * Both calls get a CopyOnWriteArrayList, which can be iterated while it changes without
 * ConcurrentModificationException.
 */
package com.norsavo.blewatch.base.sdk

import com.norsavo.blewatch.base.Model.DeviceModel

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the watches a search finds.
 */
interface IUpdateSearch {
    fun addDevices(devices: CopyOnWriteArrayList<DeviceModel>)
    fun searchStop(devices: CopyOnWriteArrayList<DeviceModel>)
}
