/*
 * In-memory capture port: start only stores the three callbacks, pause does nothing, and emit
 * pushes a sentence pair through the stored sentence callback.
 */
package com.ka1.app.feature.listen

import com.ka1.app.core.Lang

class InMemoryListenCapturePort : ListenCapturePort {

    private var onSentence: ((String, String) -> Unit)? = null
    private var onPartial: ((String) -> Unit)? = null
    private var onStopped: (() -> Unit)? = null

    override fun start(
        from: Lang,
        to: Lang,
        onSentence: (source: String, translated: String) -> Unit,
        onPartial: (source: String) -> Unit,
        onStopped: () -> Unit,
    ) {
        this.onSentence = onSentence
        this.onPartial = onPartial
        this.onStopped = onStopped
    }

    override fun pause() = Unit

    /**
     * Returns null when start has not been called yet, because no sentence callback is stored;
     * otherwise returns Unit after invoking it.
     */
    fun emit(source: String, translated: String): Unit? {
        return onSentence?.invoke(source, translated)
    }
}
