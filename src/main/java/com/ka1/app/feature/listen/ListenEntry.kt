/*
 * Pairs recognized source text with its translation, a collapse flag and the languages, which
 * default to ZH into EN.
 */
package com.ka1.app.feature.listen

import com.ka1.app.core.Lang

data class ListenEntry(
    val id: String,
    val source: String,
    val translated: String,
    val collapsed: Boolean = false,
    val from: Lang = Lang.ZH,
    val to: Lang = Lang.EN,
)
