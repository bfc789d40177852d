package com.ka1.app.feature.listen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * fontScale and partial are read through state while composing, so rows follow the latest
 * state instead of values captured when this was built.
 */
class ListenHomeItemContent(
    private val items: List<ListenEntry>,
    private val lastId: String?,
    private val speakingEntryId: String?,
    private val controller: ListenSessionController,
    private val onCopy: (ListenEntry) -> Unit,
    private val onToggleSpeak: (ListenEntry) -> Unit,
    private val state: State<ListenUiState>,
) {
    // Only the last entry shows the live partial text.
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        // Rows other than lastId get an empty partial, so live text never shows under an older
        // entry.
        ListenEntryRow(
            entry = entry,
            fontScale = state.value.fontScale,
            partial = if (entry.id == lastId) state.value.partial else "",
            isSpeaking = entry.id == speakingEntryId,
            onToggleCollapsed = { controller.toggleCollapsed(entry.id) },
            onCopy = { onCopy(entry) },
            onSpeak = { onToggleSpeak(entry) },
        )
    }
}
