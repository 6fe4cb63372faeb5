/*
 * Wraps android.util.Log with a fixed tag per instance. Errors and warnings are always written,
 * while debug output depends on one shared enabled flag and long debug messages are split into
 * chunks.
 */
package app.api.log

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class Logger {

    companion object LoggerFactory {

        @JvmField
        val enabled = AtomicBoolean(false)

        fun create(tag: String): Logger {
            return Logger(tag)
        }
    }

    private val tag: String

    constructor(tag: String) {
        this.tag = tag
    }

    fun error(msg: String?, e: Throwable) {
        Log.e(tag, msg, e)
    }

    fun error(e: Throwable) {
        error(e.message, e)
    }

    fun warn(msg: String?, vararg values: Any?) {
        var message = msg
        // Formatting is skipped when no arguments are given, so a message containing % is logged
        // as is. A null message is logged as "[WARN] null".
        if (values.isNotEmpty() && message != null) {
            message = format(message, *values)
        }
        Log.w(tag, format("[WARN] %s", message))
    }

    fun debug(msg: String?, vararg values: Any?) {
        if (enabled.get()) {
            var message = msg ?: ""
            if (values.isNotEmpty()) {
                message = format(message, *values)
            }

            // The message is split into 3000-character chunks between separator lines. A
            // 7000-character message logs two 3000-character pieces inside the loop and the last
            // 1000 characters after it.
            if (message.length > 3000) {
                Log.d(tag, "--------------------------------------------------------------")
                while (message.length > 3000) {
                    val log = message.substring(0, 3000)
                    Log.d(tag, log)
                    message = message.substring(3000)
                }
                Log.d(tag, message)
                Log.d(tag, "--------------------------------------------------------------")
            } else {
                Log.d(tag, message)
            }
        }
    }

    /**
     * msg is the pattern and values are its arguments, in String.format syntax.
     */
    fun format(msg: String?, vararg values: Any?): String {
        return String.format(msg!!, *values)
    }
}
