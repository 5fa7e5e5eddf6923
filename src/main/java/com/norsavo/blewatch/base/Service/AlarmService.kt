/*
 * Each time it is started, the service logs the event, asks the Bluetooth client to retry its
 * connection, and sets an exact alarm to start itself again. This makes it run roughly once a
 * minute for as long as it keeps being restarted.
 */
package com.norsavo.blewatch.base.Service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.norsavo.blewatch.base.Util.LogWriter
import com.norsavo.blewatch.base.sdk.BluetoothSdkClient

import java.util.Calendar

class AlarmService : Service() {
    // Restarts this service one minute from now
    fun scheduleAlarm() {
        val intent = Intent(this, AlarmService::class.java)
        val pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling the same PendingIntent first leaves only one pending alarm, even when the
        // service is started several times.
        alarmManager.cancel(pendingIntent)
        val triggerTime = Calendar.getInstance().timeInMillis + 60 * 1000.toLong()
        // RTC_WAKEUP wakes the device, and allow-while-idle lets the alarm fire in Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding always fails; the service is only meant to be started.
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogWriter.getInstance().queueEvent("data****", "alarm")
        BluetoothSdkClient.getInstance()?.retryConnect()
        scheduleAlarm()
        return super.onStartCommand(intent, flags, startId)
    }
}
