package com.ka1.app.asr

/**
 * 语句组装的输出事件。
 *
 * - [Sentence]: 一段已定稿的完整语句。
 * - [Preview]: 未定稿的末尾预览。
 */
sealed interface KaSonioxAssemblerEvent {
    /**
     * Finalized sentence, carrying the reason it was split off.
     */
    data class Sentence(val sentence: KaSonioxSentence) : KaSonioxAssemblerEvent
    /**
     * Unfinalized tail; unlike a sentence, it has no split reason.
     */
    data class Preview(val preview: KaSonioxPreview) : KaSonioxAssemblerEvent
}
