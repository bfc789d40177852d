package com.ka1.app.asr

/** One finalized, complete sentence. */
data class KaSonioxSentence(
    val orig: String,
    val trans: String,
    val lang: String?,
    val speaker: Int?,
    /** Why this sentence was split off. */
    val reason: String,
)
