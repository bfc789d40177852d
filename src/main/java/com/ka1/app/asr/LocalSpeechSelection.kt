/*
 * Holds the chosen result or a rejection reason, with an optional margin.
 */
package com.ka1.app.asr

data class LocalSpeechSelection(
    val result: LocalBilingualResult?,
    val rejection: String?,
    val margin: Double?,
)
