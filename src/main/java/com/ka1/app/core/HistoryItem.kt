/*
 * One saved translation with its languages, texts and time.
 */
package com.ka1.app.core

data class HistoryItem(
    val from: Lang,
    val to: Lang,
    val src: String,
    val dst: String,
    val at: Long = 0L,
    val recognitionNote: String? = null,
) {
    /**
     * A recognition note, when present, replaces the arrow label.
     */
    val displayedLanguageDirection: String
        get() = recognitionNote ?: "${from.cn} → ${to.cn}"
}
