/*
 * Holds one local recognition result with its scores and candidates; a non-null unconfirmed reason
 * blocks translation and picks the note shown.
 */
package com.ka1.app.asr

data class LocalBilingualResult(
    val text: String,
    val language: String,
    val noSpeechProbability: Float = 0f,
    val meanTokenLogProbability: Float = 0f,
    val unconfirmedReason: String? = null,
    val candidates: List<LocalTranscriptCandidate> = emptyList()
) {
    val canTranslate: Boolean get() = unconfirmedReason == null
    /**
     * Any unrecognized reason falls back to the generic unconfirmed-language note.
     */
    val recognitionNote: String? get() = when (unconfirmedReason) {
        null -> null
        "transcription_quality_filtered" -> "可能识别不准 · 候选原文"
        "outside_selected_pair" -> "疑似非所选语种 · 候选原文"
        else -> "语种未确认 · 候选原文"
    }
}
