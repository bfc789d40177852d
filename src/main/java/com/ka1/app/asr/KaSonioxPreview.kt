package com.ka1.app.asr

/** 未定稿预览。 */
data class KaSonioxPreview(
    val orig: String,
    val trans: String,
    val lang: String?,
    val speaker: Int?,
)
