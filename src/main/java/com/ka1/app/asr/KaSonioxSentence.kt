package com.ka1.app.asr

/** 一个已定稿的完整句子。 */
data class KaSonioxSentence(
    val orig: String,
    val trans: String,
    val lang: String?,
    val speaker: Int?,
    /** 该句的分割原因。 */
    val reason: String,
)
