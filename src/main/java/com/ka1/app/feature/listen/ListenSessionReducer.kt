/*
 * Computes the next UI state from the current state and an action, returning the state unchanged
 * when an action does not apply. Start opens a fresh empty entry, Append merges finished text into
 * the last entry, and Pause drops that entry again if nothing arrived.
 */
package com.ka1.app.feature.listen

object ListenSessionReducer {
    fun reduce(state: ListenUiState, action: ListenAction): ListenUiState = when (action) {
        is ListenAction.Start ->
            if (state.active) {
                // Starting while active keeps the state, so a second empty entry is never added.
                state
            } else {
                state.copy(
                    active = true,
                    entries = state.entries + ListenEntry(newEntryId(state.entries), "", "", from = action.from, to = action.to),
                    partial = "",
                )
            }
        ListenAction.Pause -> state.copy(active = false, entries = state.entries.dropLastEmptyEntry(), partial = "")
        is ListenAction.Partial -> if (state.active) state.copy(partial = action.text) else state
        is ListenAction.Append -> append(state, action)
        ListenAction.CycleFontScale -> state.copy(fontScale = state.fontScale.next())
        // Finishing clears entries and partial text but keeps the chosen font scale.
        ListenAction.FinishSession -> ListenUiState(fontScale = state.fontScale)
        is ListenAction.ToggleCollapsed -> state.copy(
            entries = state.entries.map { entry ->
                if (entry.id == action.id) entry.copy(collapsed = !entry.collapsed) else entry
            },
        )
    }

    private fun append(state: ListenUiState, action: ListenAction.Append): ListenUiState {
        val entry = state.entries.lastOrNull()
            ?: return state
        // Text that arrives while paused is ignored.
        if (!state.active) return state
        // An all-blank append returns early, so the current partial text stays visible.
        if (action.source.isBlank() && action.translated.isBlank()) return state
        val updated = entry.copy(
            source = joinSegment(entry.source, action.source),
            translated = joinSegment(entry.translated, action.translated),
        )
        // Replacing the last entry and clearing partial shows the committed text in place of the
        // in-progress line.
        return state.copy(partial = "", entries = state.entries.dropLast(1) + updated)
    }

    /**
     * Ids come from the list size, so two entries give listen-3, and after Pause drops an entry
     * the same id can be issued again.
     */
    private fun newEntryId(entries: List<ListenEntry>): String = "listen-${entries.size + 1}"

    private fun List<ListenEntry>.dropLastEmptyEntry(): List<ListenEntry> {
        val last = lastOrNull() ?: return this
        return if (last.source.isBlank() && last.translated.isBlank()) dropLast(1) else this
    }

    private fun joinSegment(current: String, incoming: String): String = joinSentences(current, incoming)
}
