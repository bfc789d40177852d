/*
 * Delivers one captured sentence and its translation to onSentence, skipping stale runs, blank
 * text and sentences that listenShouldIgnore rejects.
 */
package com.ka1.app.vm

import com.ka1.app.core.KaLog
import com.ka1.app.core.Lang

suspend fun translateCapturedSentence(
    original: String,
    port: ListenCapturePort,
    languageCode: String?,
    model: AppViewModel,
    translated: String,
    onSentence: (String, String) -> Unit,
    expected: Int
) {
    if (!ListenCapturePort.isCurrentRun(expected, model)) return
    val orig = original.trim()
    if (orig.isBlank()) return
    if (port.listenShouldIgnore(orig, languageCode)) {
        model.listenIgnoredCount++
        KaLog.log("聆听 · 忽略非源语 第${model.listenIgnoredCount}句 tag=${languageCode ?: "-"} ${orig.length}字")
        return
    }
    val sourceLang = Lang.byCode(languageCode)
    // Reuses translated if non-blank and sourceLang is null or equals sessionFrom; otherwise calls
    // translator, and any failure yields an empty string.
    val translation = when {
        translated.isNotBlank() && (sourceLang == null || sourceLang == port.sessionFrom) ->
            translated.trim()
        else ->
            runCatching { model.translator.translate(orig, port.sessionFrom, port.sessionTo) }.getOrDefault("")
    }
    // Rechecked after the possibly suspending translate call; blank results are dropped.
    if (ListenCapturePort.isCurrentRun(expected, model) && translation.isNotBlank()) {
        onSentence(orig, translation)
    }
}
