package config

import android.text.TextUtils
import com.norsavo.blewatch.base.sdk.SdkClient
import common.PreferenceUtil
import transfer.AppSettings

/**
 * Server URL configuration.
 *
 * A "switch flag" kept in preferences picks between the test and the release server URL.
 */
class ServerConfig {
    companion object {
        // Test server
        const val TEST_URL = "https://test.watch-server.example:8443/sportWatch/"

        // Production server (cloud)
        const val CLOUD_URL = "https://cloud.watch-server.example:8443/sportWatch/"

        const val DEBUG_ENABLED = true
        const val CLOUD_ENABLED = true

        /**
         * Get server URL based on the stored switch flag.
         *
         * - If the switch flag is set (not null/empty/"0") → test server URL
         * - Otherwise → release server URL
         *
         * @return Server URL string (test or release)
         */
        fun serverUrl(): String {
            // The stored flag can be null when nothing was ever saved under this key.
            val switchFlag: String? = PreferenceUtil.getInstance().getString(
                SdkClient.mApplication,
                SWITCH_FLAG_KEY
            )

            // Both null and an empty string select the release URL.
            val finalUrl = if (!TextUtils.isEmpty(switchFlag)) {
                // Any stored value other than "0" selects the test URL, so saveSwitchFlag(1) or
                // saveSwitchFlag(2) both mean test.
                if ("0" != switchFlag) {
                    // Switch flag is non-zero → test server
                    AppSettings.SERVER_URL_TEST
                } else {
                    // Switch flag is "0" → release server
                    AppSettings.SERVER_URL_REL
                }
            } else {
                // No switch flag → release server
                AppSettings.SERVER_URL_REL
            }

            return finalUrl
        }

        var switchFlag: Boolean = false

        /**
         * Store the server switch flag.
         *
         * - 0 = release server
         * - any other value = test server
         *
         * @param flag Server selection flag
         */
        fun saveSwitchFlag(flag: Int) {
            // The flag is stored as its decimal string, so 0 is written as "0", which serverUrl()
            // reads back as release.
            PreferenceUtil.getInstance().putString(
                SdkClient.mApplication,
                SWITCH_FLAG_KEY,
                flag.toString()
            )
        }

        /**
         * Preference key for switch flag
         */
        const val SWITCH_FLAG_KEY = "switch_flag"
    }
}
