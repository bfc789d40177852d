package com.ka1.app.core

/** One dialogue turn: speaker, source text and translation; speakerNo is the optional speaker number. */
data class DialogueTurn(
    val id: Long,
    val speaker: Lang,
    val speakerNo: Int? = null,
    val sourceText: String,
    val translation: String = "",
    val streaming: Boolean = true,
    val recognitionNote: String? = null,
) {
    /**
     * Puts the note on its own line above the text, e.g. "note\nhello".
     */
    val displayedSourceText: String
        get() = recognitionNote?.let { "$it\n$sourceText" } ?: sourceText
}
