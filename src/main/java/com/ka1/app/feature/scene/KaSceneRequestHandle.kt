/*
 * Lets a scene request be cancelled before or after its OkHttp call is attached, remembering
 * cancellation for a late attach.
 */
package com.ka1.app.feature.scene

import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Call

class KaSceneRequestHandle {
    @Volatile
    private var call: Call? = null
    private val cancelled = AtomicBoolean(false)

    val isCancelled: Boolean get() = cancelled.get()

    fun attach(call: Call) {
        this.call = call
        // Checked after storing the call, so a concurrent cancel() still reaches it.
        if (cancelled.get()) call.cancel()
    }

    fun cancel() {
        cancelled.set(true)
        call?.cancel()
        call = null
    }
}
