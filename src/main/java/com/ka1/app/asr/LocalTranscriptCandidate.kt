/*
 * Pairs a language code with the transcript text produced for it.
 */
package com.ka1.app.asr

data class LocalTranscriptCandidate(
    val language: String,
    val text: String,
)
