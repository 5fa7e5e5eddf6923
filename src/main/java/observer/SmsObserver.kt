package observer

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

import com.norsavo.blewatch.base.Util.Dt
import com.norsavo.blewatch.base.Util.EventData

import Weldalor.CommandConfig

/**
 * Watches the SMS store. A new message in the inbox is handed to the watch service as a
 * "sendNotify" command: the sender as title, the text as label.
 */
class SmsObserver(handler: Handler, private val context: Context) : ContentObserver(handler) {
    private var lastId = -1L

    override fun onChange(selfChange: Boolean) {
        try {
            context.contentResolver.query(
                Uri.parse("content://sms/inbox"), arrayOf("_id", "address", "body"),
                null, null, "date DESC"
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return
                val id = cursor.getLong(0)
                if (id == lastId) return
                lastId = id
                val intent = Intent("send.ble.data")
                    .putExtra(CommandConfig.COMMAND_KEY, "sendNotify")
                    .putExtra("title", cursor.getString(1))
                    .putExtra("label", cursor.getString(2))
                    .putExtra("id", id.toInt())
                EventData.sendBroadcast(context, intent)
            }
        } catch (e: Exception) {
            Dt.e("SmsObserver onChange e=" + e.message)
        }
    }
}
