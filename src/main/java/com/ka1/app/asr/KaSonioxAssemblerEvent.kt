package com.ka1.app.asr

/**
 * Output events of sentence assembly.
 *
 * - [Sentence]: a finalized, complete sentence.
 * - [Preview]: a preview of the unfinalized tail.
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
