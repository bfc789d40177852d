package com.ka1.app.asr

/** Preview of the text not yet finalized. */
data class KaSonioxPreview(
    val orig: String,
    val trans: String,
    val lang: String?,
    val speaker: Int?,
)
