package com.ka1.app.core

/** 一轮对话：说话人、原文与译文；speakerNo 为可选的说话人序号。 */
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
