/*
 * Builds the ongoing, low-importance notification whose text says whether the watch is connected.
 * One instance serves every caller; it is made lazily on the first getInstance call. On Android O
 * and later, create registers the channel first and then builds with the same channel id.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.norsavo.blewatch.base.R

/**
 * Builds the notification of the watch service, which tells whether the watch is connected.
 */
class BleNotificationFactory private constructor() {

    fun create(context: Context, connected: Boolean): Notification {
        // Notification channels exist only from API 26. Creating a channel whose id is already
        // registered adds no second channel, so repeating it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.push)
            .setContentTitle(context.getString(R.string.name))
            .setContentText(context.getString(if (connected) R.string.watch_connected else R.string.watch_disconnected))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "ble_watch"
        /**
         * The instance is made by `by lazy`, which is synchronized by default, so concurrent first
         * calls still get one instance.
         */
        private val single by lazy { BleNotificationFactory() }

        @JvmStatic
        fun getInstance() = single
    }
}
