/*
 * Immutable listen state. It defaults to inactive, no entries, Standard font scale and empty
 * partial text.
 */
package com.ka1.app.feature.listen

data class ListenUiState(
    val active: Boolean = false,
    val entries: List<ListenEntry> = emptyList(),
    val fontScale: ListenFontScale = ListenFontScale.Standard,
    val partial: String = "",
)
