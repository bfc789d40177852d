package com.ka1.app.feature.listen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

// Scrolls the list to the newest entry, or to the top when there are none.
suspend fun scrollToLastEntry(listState: LazyListState, stateDelegate: State<ListenUiState>) {
    // coerceAtLeast keeps an empty list at index 0; three entries scroll to index 2.
    listState.animateScrollToItem(
        index = (stateDelegate.value.entries.size - 1).coerceAtLeast(0),
    )
}
