/*
 * Translates edited text after an optional debounce and publishes it, then warns on blank output
 * or commits it to history.
 */
package com.ka1.app.vm

import com.ka1.app.core.Lang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.textInputChangedTranslation(
    model: AppViewModel,
    immediate: Boolean,
    commitToHistory: Boolean,
    from: Lang,
    to: Lang,
    text: String,
) {
    // delay is cancellable, so a job cancelled during the wait never translates.
    if (!immediate) delay(500)
    // Any exception becomes an empty result, which leads to the banner below.
    val result = runCatching { model.translator.translate(text, from, to) }
        .getOrDefault("")
    // A cancelled job publishes nothing.
    if (!isActive) return
    model._textResult.value = result
    model._textLivePending.value = false
    if (result.isBlank()) {
        model.showBanner("本地翻译模型未就绪，请联网后重试", error = true)
    } else if (commitToHistory) {
        model.commitTextHistory(from, to, text, result)
    }
}
