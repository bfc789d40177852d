/*
 * Live capture source: start takes a language pair plus callbacks for finished sentence pairs,
 * in-progress source text and stopping.
 */
package com.ka1.app.feature.listen

import com.ka1.app.core.Lang

interface ListenCapturePort {
    fun start(
        from: Lang,
        to: Lang,
        onSentence: (source: String, translated: String) -> Unit,
        onPartial: (source: String) -> Unit,
        onStopped: () -> Unit,
    )

    fun pause()
}
