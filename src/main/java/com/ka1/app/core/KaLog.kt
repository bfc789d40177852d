package com.ka1.app.core

import android.util.Log

/**
 * 全局日志出口：写 logcat，并可旁路给 [sink]。
 */
object KaLog {
    private const val TAG = "KA"

    /** 日志旁路（如诊断上报）；null = 仅本地 logcat。 */
    @Volatile
    var sink: ((String) -> Unit)? = null

    /** 详细日志开关，由 [KaDiagLogUploader] 按诊断总开关置位。 */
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
