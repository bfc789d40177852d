package com.ka1.app.core

import android.util.Log

/**
 * The app-wide log outlet: writes to logcat and can also feed [sink].
 */
object KaLog {
    private const val TAG = "KA"

    /** Side channel for the log (such as the diagnostics upload); null = local logcat only. */
    @Volatile
    var sink: ((String) -> Unit)? = null

    /** Verbose log switch, set by [KaDiagLogUploader] from the diagnostics master switch. */
    @Volatile
    var verbose: Boolean = false

    fun log(message: String) {
        // Only with diagnostics on is a message recorded: to logcat, and to the sink when set, on
        // the calling thread.
        if (!verbose) return
        Log.i(TAG, message)
        sink?.invoke(message)
    }
}
