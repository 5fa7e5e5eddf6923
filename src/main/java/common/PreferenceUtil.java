/*
 * Wraps one SharedPreferences file with typed getters and setters plus helpers for the signed-in
 * user, the city and the isJLWatch flag. Each call fetches the file again from the Context, and
 * every write uses apply, so memory sees it at once while the disk write follows in the
 * background.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference store, on the SharedPreferences file "ble_watch" that T2Module writes
 * too. Every value is read back under the key it was written under.
 */
public class PreferenceUtil {
    /**
     * Public so other code can open the same file; renaming it leaves every stored value behind in
     * the old file.
     */
    public static final String FILE = "ble_watch";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CITY = "city";
    private static final String KEY_JL_WATCH = "is_jl_watch";

    /**
     * Built once, when getInstance first loads Holder.
     */
    private static class Holder {
        static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    public static PreferenceUtil getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields the empty default, not null; reading a key stored under another type
     * throws ClassCastException.
     */
    public String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * The signed-in user's id, -1 when nobody is signed in.
     */
    public long getUserId(Context context) {
        return getLong(context, KEY_USER_ID, -1L);
    }

    public String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    /**
     * Token and id go through one editor, so they are applied together rather than as two separate
     * writes.
     */
    public void saveUser(Context context, String token, long userId) {
        sp(context).edit().putString(KEY_TOKEN, token).putLong(KEY_USER_ID, userId).apply();
    }

    public String getCity(Context context) {
        return getString(context, KEY_CITY);
    }

    public boolean isJLWatch(Context context) {
        return getBoolean(context, KEY_JL_WATCH, false);
    }

    /**
     * SdkClient.initSdk writes this each time it runs, so isJLWatch reflects the isJl of its
     * latest call.
     */
    public void setJLWatch(Context context, boolean isJl) {
        putBoolean(context, KEY_JL_WATCH, isJl);
    }
}
