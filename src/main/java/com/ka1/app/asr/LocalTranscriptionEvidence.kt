/*
 * Holds transcript text for a language together with its average log probability.
 */
package com.ka1.app.asr

data class LocalTranscriptionEvidence(
    val language: String,
    val text: String,
    val averageLogProbability: Double,
)
