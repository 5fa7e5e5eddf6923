/*
 * Phone helpers for the watch features: checking and opening notification-listener access, ending
 * the current call, and looking up a contact's name by number. Every method is static and keeps no
 * state. endCall turns a SecurityException into false, and getContactNameByNumber turns one into
 * null.
 */
package vdts.healthpie.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class PhoneUtil {
    private static final String TAG = "PhoneUtil";

    // 是否已授予本应用通知使用权
    public static boolean isNotificationListenersEnabled(Context context) {
        // True only when this app's package name is among the enabled notification-listener
        // packages. A check by package does not tell which of the app's listener components is
        // enabled.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    // 打开通知使用权设置页
    public static void gotoNotificationAccessSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * 挂断当前通话 ( API 28 起 , 需要 ANSWER_PHONE_CALLS 权限 ) , 返回是否已挂断
     */
    public static boolean endCall(Context context) {
        boolean ended = false;
        // Below API 28, TelecomManager.endCall is not available, so nothing is tried and ended
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            try {
                ended = telecomManager.endCall();
            } catch (SecurityException e) {
                Log.w(TAG, "endCall: no ANSWER_PHONE_CALLS permission");
            }
        }
        Log.i(TAG, "endCall " + ended);
        return ended;
    }

    /**
     * 通过号码查联系人姓名 , 查不到 ( 或无 READ_CONTACTS 权限 ) 时返回 null
     */
    public static String getContactNameByNumber(String number, Context context) {
        // Uri.encode keeps characters such as '+' or '#' in the number from changing the path of
        // the lookup Uri.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // The first matching row's display name wins. No row, or a null cursor, gives null.
            // try-with-resources closes the cursor on every path.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
