/*
 * Declares the commands with no implementation; IData extends it and redeclares several of them
 * with IData as the return type, so a chain that starts there keeps IData's methods.
 */
package com.norsavo.blewatch.base.sdk

import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData
import com.norsavo.blewatch.base.db.dbModel.ScheduleData
import com.norsavo.blewatch.base.db.dbModel.UserModel
import com.norsavo.blewatch.base.db.dbModel.Weather

/**
 * The commands that the app sends to the watch. Each returns the receiver, so calls chain.
 */
interface ICommand {
    /**
     * Schedule, user and weather arguments are all nullable; what a null does is left to each
     * implementation.
     */
    fun addSchedule(scheduleData: ScheduleData?): ICommand
    fun deleteSchedule(scheduleData: ScheduleData?): ICommand
    fun editSchedule(scheduleData: ScheduleData?): ICommand
    fun getSchedule(): ICommand
    fun getWatchBtMark(): ICommand
    fun matchAppSyncWatchData(): ICommand
    fun sendPhoneCallToDevice(number: String?, name: String?): ICommand
    fun setSportTarget(userModel: UserModel?): ICommand
    /**
     * Unlike the others this returns a nullable map of Calendar values keyed by String rather than
     * the receiver, so it ends a chain.
     */
    fun syncFemaleHealthy(userModel: UserModel?, currCal: com.haibin.calendarview.Calendar): Map<String, com.haibin.calendarview.Calendar>?
    fun syncSetAuto(auto: AutoMeasureData?): ICommand
    fun syncSetLanguage(): ICommand
    fun syncSetTime(): ICommand
    fun syncSetTimeStyle(): ICommand
    fun syncSetUnit(userModel: UserModel?): ICommand
    fun syncSetUserInfo(userModel: UserModel?): ICommand
    fun syncSetWeather(weather: Weather?): ICommand
    fun updateSyncData(): ICommand
    fun findWatch(action: FindAction): ICommand
}
