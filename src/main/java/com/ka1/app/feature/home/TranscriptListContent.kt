/*
 * Bundles everything the home pane list needs into a function object. When invoked with a
 * LazyListScope, it hands all of it to dialogueHomePaneContent, which emits the list items.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.lazy.LazyListScope
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang

internal class TranscriptListContent(
    private val items: List<TranscriptRowModel>,
    private val status: String,
    private val turn: DialogueTurn?,
    private val rows: List<DialogueQuickActionRow>,
    private val animated: Boolean,
    private val nativeLanguage: Lang,
    private val onPlay: (DialogueTurn) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Each call forwards the same captured values, so the emitted content changes only when a new
     * instance is built with different fields.
     */
    override operator fun invoke(lazyListScope: LazyListScope) {
        dialogueHomePaneContent(
            items = items,
            status = status,
            turn = turn,
            rows = rows,
            animated = animated,
            nativeLanguage = nativeLanguage,
            onPlay = onPlay,
            lazyListScope = lazyListScope,
        )
    }
}
