/*
 * Holds shared sport data LiveData in a companion object; both setters pass data on only while
 * isEnabled is true, and with it false sportDataLiveData stays unset.
 */
package com.norsavo.blewatch.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norsavo.blewatch.base.db.dbModel.SportData

class SportDataVm : ViewModel() {
    companion object {
        @JvmStatic
        val isEnabled = false

        @JvmStatic
        var sportDataList = MutableLiveData<List<SportData>>()

        @JvmStatic
        var sportDataLiveData = MutableLiveData<SportData>()

        /**
         * postValue hands the value to the main thread, so this can be called from any thread.
         */
        @JvmStatic
        fun postSportData(sportData: SportData) {
            if (isEnabled) {
                sportDataLiveData.postValue(sportData)
            }
        }

        /**
         * setValue writes at once and must run on the main thread.
         */
        @JvmStatic
        fun setSportData(sportData: SportData) {
            if (isEnabled) {
                sportDataLiveData.value = sportData
            }
        }
    }
}
