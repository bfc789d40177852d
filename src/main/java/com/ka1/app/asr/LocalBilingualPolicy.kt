/*
 * Filters a decoder result against the selected languages. acceptLocalBilingualResult demands a
 * translatable, non-blank result whose base language code is selected, with no-speech probability
 * below 0.60 and mean token log probability of at least -1.0; it returns a trimmed copy with the
 * language normalised, so "EN-us" becomes "en". retainLocalBilingualResult tries that first and
 * otherwise keeps the text as an unconfirmed copy with a reason.
 */
package com.ka1.app.asr

import java.util.Locale

fun acceptLocalBilingualResult(
    result: LocalBilingualResult,
    selected: Set<String>,
): LocalBilingualResult? =
    if (!result.canTranslate || result.language.lowercase(Locale.ROOT)
            .substringBefore('-') !in selected ||
        result.text.isBlank() ||
        !result.noSpeechProbability.isFinite() ||
        result.noSpeechProbability >= 0.60f ||
        !result.meanTokenLogProbability.isFinite() ||
        result.meanTokenLogProbability < -1.0f
    ) {
        null
    } else {
        result.copy(text = result.text.trim(), language = result.language.lowercase(Locale.ROOT).substringBefore('-'))
    }

fun retainLocalBilingualResult(
    result: LocalBilingualResult,
    selected: Set<String>,
): LocalBilingualResult? {
    val candidates = result.candidates.filter { it.text.isNotBlank() }
    if (result.text.isBlank() && candidates.isEmpty()) return null
    acceptLocalBilingualResult(result, selected)?.let { return it }
    // A reason already set on the result takes precedence over the two computed ones.
    val reason = result.unconfirmedReason ?: if (result.language.lowercase(Locale.ROOT).substringBefore('-') !in selected) {
        "outside_selected_pair"
    } else {
        "transcription_quality_filtered"
    }
    // Blank primary text is replaced by the first non-blank candidate; with no candidates, the
    // result itself becomes one, using its unnormalised language.
    return result.copy(
        text = result.text.ifBlank { candidates.first().text },
        unconfirmedReason = reason,
        candidates = candidates.ifEmpty { listOf(LocalTranscriptCandidate(result.language, result.text)) },
    )
}
