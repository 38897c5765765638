/*
 * Wraps android.util.Log and prefixes every message with [IxrorioID]. verbose, info and debug are
 * suppressed once IxrorioID is initialized with log display disabled. Before initialization they
 * log whatever the setting. warn, error and wtf always log and return Log's int result.
 */
package haad

import android.util.Log

import com.pridalio.android.hangameid.IxrorioID

internal class Logger {

    public companion object Printer {

        /**
         * The same guard appears in info and debug, so a change to the filtering policy must be
         * made in all three.
         */
        @JvmStatic
        fun verbose(tag: String, msg: String?) {
            if (IxrorioID.isInitialized() && !IxrorioID.isShowEnabledLog()) {
                return
            }
            Log.v(tag, withPrefix(msg))
        }

        @JvmStatic
        fun info(tag: String, msg: String?) {
            if (IxrorioID.isInitialized() && !IxrorioID.isShowEnabledLog()) {
                return
            }
            Log.i(tag, withPrefix(msg))
        }

        @JvmStatic
        fun debug(tag: String, msg: String?) {
            if (IxrorioID.isInitialized() && !IxrorioID.isShowEnabledLog()) {
                return
            }
            Log.d(tag, withPrefix(msg))
        }

        @JvmStatic
        fun warn(tag: String, msg: String?) = Log.w(tag, withPrefix(msg))

        @JvmStatic
        fun error(tag: String, msg: String?) = Log.e(tag, withPrefix(msg))

        /**
         * Passes the throwable so Log appends its stack trace after the prefixed message.
         */
        @JvmStatic
        fun error(tag: String, msg: String?, throwable: Throwable) =
            Log.e(tag, withPrefix(msg), throwable)

        @JvmStatic
        fun wtf(tag: String, msg: String?) = Log.wtf(tag, withPrefix(msg))

        /**
         * A null msg prints as "[IxrorioID] null".
         */
        private fun withPrefix(msg: String?) = "[IxrorioID] $msg"
    }
}
