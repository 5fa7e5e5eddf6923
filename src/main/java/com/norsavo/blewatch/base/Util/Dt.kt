package com.norsavo.blewatch.base.Util

import common.LogConfig
import android.util.Log

class Dt {
    companion object {
        /**
         * Default tag for the one-argument d and e overloads.
         */
        var tag = "data****"

        @JvmStatic
        fun d(tag: String, msg: String): Unit? {
            LogWriter.getInstance().d(tag, msg)
            // The message is always written to LogWriter. LogConfig.isEnabled only decides whether
            // the caller gets Unit or null back.
            return if (!LogConfig.isEnabled)  null else Unit
        }

        /**
         * The `e` is used for debug, it is in error level.
         *
         * @param tag the tag -- `String`
         * @param msg The message you would like logged.
         */
        @JvmStatic
        fun e(tag: String, msg: String): Unit? {
            LogWriter.getInstance().e(tag, msg)
            return if (!LogConfig.isEnabled) null else Unit
        }

        /**
         * The `i` is used for debug, it is in info level.
         *
         * @param tag the tag -- `String`
         * @param msg The message you would like logged.
         */
        @JvmStatic
        fun i(tag: String, msg: String): Int? {
            // i and v bypass LogWriter and go straight to android.util.Log. Log's result is
            // returned only when logging is enabled.
            val result = Log.i(tag, msg)
            return if (!LogConfig.isEnabled) null else result
        }

        /**
         * The `v` is used for debug, it is in verbose level.
         *
         * @param tag the tag -- `String`
         * @param msg The message you would like logged.
         */
        @JvmStatic
        fun v(tag: String, msg: String): Int? {
            val result = Log.v(tag, msg)
            return if (!LogConfig.isEnabled) null else result
        }

        /**
         * Logs with the default tag.
         */
        @JvmStatic
        fun d(msg: String): Unit? {
            LogWriter.getInstance().d(tag, msg)
            return if (!LogConfig.isEnabled)  null else Unit
        }

        @JvmStatic
        fun e(msg: String?): Unit? {
            LogWriter.getInstance().e(tag, msg)
            return if (!LogConfig.isEnabled) null else Unit
        }
    }
}
