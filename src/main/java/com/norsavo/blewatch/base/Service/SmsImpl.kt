/*
 * Forwards notification titles and labels to the connected watch, and registers a content observer
 * on the SMS provider once READ_SMS is granted. attachService must be called first, because the
 * delayed unlock, the toasts and the observer all use the handler it creates. sendNotify and
 * scheduleSmsUnlock share smsLock and lastTitle to drop repeats of the same title within three
 * seconds.
 */
package com.norsavo.blewatch.base.Service

import handler.ServiceHandler
import observer.SmsObserver
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.norsavo.blewatch.base.R
import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.sdk.SdkClient

open class SmsImpl {
    var lastTitle: String? = ""
    private lateinit var myHandler: ServiceHandler
    /**
     * True means the next sendNotify passes whatever its title; sendNotify clears it and
     * scheduleSmsUnlock sets it again 3 seconds later.
     */
    var smsLock = true
    private var smsObserver: SmsObserver? = null;
    private var lastToastTime = 0L

    companion object {
        private var sharedInstance: SmsImpl? = null

        @JvmStatic
        val instance: SmsImpl?
            get() {
                // Created on first access under the class lock; every later access returns the
                // same object.
                if (sharedInstance == null) {
                    synchronized(SmsImpl::class.java) {
                        if (sharedInstance == null) {
                            sharedInstance = SmsImpl()
                        }
                    }
                }
                return sharedInstance
            }
    }

    private fun scheduleSmsUnlock() {
        // The delay runs on the handler from attachService, so calling this before attachService
        // makes the lateinit access throw.
        myHandler.postDelayed({
            smsLock = true
            Dt.d("data****", " startSmsLockTask 解锁")
        }, 3000)
    }

    fun registerSmsObserver() {
        Dt.d("BleService getSmsService()  entry")
        try {
            val uri = Uri.parse("content://sms");
            smsObserver?.let { SdkClient.mApplication.contentResolver.registerContentObserver(uri, true, it) }
        } catch (e: Exception) {
            Dt.e("BleService startSmsService Exception e:" + e.message)
        }
    }

    fun unregisterSmsObserver() {
        if (smsObserver != null) {
            SdkClient.mApplication.contentResolver.unregisterContentObserver(smsObserver!!)
            smsObserver = null
        }
    }

    fun startSmsService() {
        Dt.d("BleService startSmsService() entry")
        // One observer at a time, so that unregisterSmsObserver stops the forwarding.
        unregisterSmsObserver()
        smsObserver = SmsObserver(myHandler, SdkClient.mApplication)
        // With no activity, the observer is created but not registered, because both the
        // permission check and the request need the activity.
        SdkClient.activity?.let {
            if (XXPermissions.isGranted(it, Permission.READ_SMS)) {
                registerSmsObserver()
            } else {
                Dt.d("BleService startSmsService() getPermisson READ_SMS ")
                XXPermissions.with(it).permission(Permission.READ_SMS).request { permissions, all ->
                    if (all) {
                        registerSmsObserver()
                    } else {
                        showToast(SdkClient.mApplication.getString(R.string.permission_error))
                    }
                }
            }
        }
    }

    /**
     * 通过toast形式提示
     */
    fun showToast(msg: String) {
        // Toasts within 10 seconds of the last one are dropped: an error shown at 0 s hides a
        // second error at 4 s, but one at 11 s is shown.
        if (!TextUtils.isEmpty(msg) && System.currentTimeMillis() - lastToastTime > 10 * 1000) {
            lastToastTime = System.currentTimeMillis()
            myHandler.post {
                Toast.makeText(SdkClient.mApplication, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun attachService(service: Service){
        myHandler = ServiceHandler(service)
    }

    fun sendNotify(intent: Intent) {
        Dt.d("SmsImpl sendNotify() entry, smsLock=" + smsLock)
        var notifyTitle: String? = intent.getStringExtra("title")
        // Example: title A at 0 s is sent; A again at 1 s is dropped; B at 1.5 s is sent because
        // the title changed; A at 5 s is sent because the lock reopened.
        if (smsLock || !(lastTitle.equals(notifyTitle))) {
            smsLock = false
            lastTitle = notifyTitle
            var notifyLabel: String? = intent.getStringExtra("label")
            var notifyId = intent.getIntExtra("id", 0)
            Dt.d("SmsImpl sendNotify title = $notifyTitle ;label = $notifyLabel ;id =$notifyId" +
                    ",iBluetoothUtil=" + BleService.bluetoothUtil)
            // If bluetoothUtil is null nothing is sent, yet the lock is still taken and the title
            // recorded.
            BleService.bluetoothUtil?.sendLabelInfo(notifyTitle, notifyLabel, notifyId)
            scheduleSmsUnlock()
        }
    }


}
