/*
 * Declares the Bluetooth operations a client offers: adapter check and enable, pairing and bond
 * status, filtered device search, binding and unbinding a watch by MAC, reconnecting, and
 * observing sync status.
 */
package com.norsavo.blewatch.base.sdk

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO
import com.norsavo.blewatch.base.vm.SyncStatus

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 蓝牙相关操作接口。
 */
interface IBluetooth {
    /** 开启配对流程 */
    fun btSearchPair(activity: Activity, product: String, mac: String, requestCode: Int)

    /** 创建系统配对 */
    fun btCreateBond(activity: Activity)

    /** 获取当前配对状态 */
    fun getBondStatus(): Int

    /** 是否开启了蓝牙 */
    fun isOpenBluetooth(): Boolean

    fun openBluetooth(context: Context?)


    /**
     * Filters are a copy-on-write list, so callers can change them while a search iterates over
     * them.
     */
    fun searchDevices(
        context: Context?,
        searchListener: IUpdateSearch,
        filters: CopyOnWriteArrayList<SportWatchAppFunctionConfigDTO>
    )

    fun stopSearch(context: Context?)

    /**
     * mac is nullable. The call passes null through rather than rejecting it.
     */
    fun bindDevice(context: Context?, mac: String?)

    fun unbindDevice(context: Context?)

    fun retryConnect()

    fun addBleStatusListener(owner: LifecycleOwner, observer: Observer<SyncStatus>)
}
