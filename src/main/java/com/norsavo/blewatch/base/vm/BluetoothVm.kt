/*
 * Keeps one shared Bluetooth readiness state as LiveData, which postStatus can update from any
 * thread.
 */
package com.norsavo.blewatch.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norsavo.blewatch.base.Util.Dt

object BluetoothVm: ViewModel() {

    enum class BluetoothState {
        LOCATION_PERMISSION_NOT_GRANTED, BLUETOOTH_NOT_ENABLED, LOCATION_SERVICES_NOT_ENABLED, READY
    }

    @JvmStatic
    val statusLiveData by lazy { MutableLiveData<BluetoothState>() }

    @JvmStatic
    fun postStatus(status: BluetoothState) {
        Dt.d("SportSyncVm setBleStatus postValue ")
        // setValue only on the main thread, postValue otherwise
        Thread.currentThread().name.run {
            if (this == "main") {
                statusLiveData.value = status
            } else {
                statusLiveData.postValue(status)
            }
        }
    }

}
