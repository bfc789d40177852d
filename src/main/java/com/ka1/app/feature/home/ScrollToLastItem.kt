package com.ka1.app.feature.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToLastItem(
    listState: LazyListState,
    itemCount: Int,
) {
    // itemCount must be at least 1, because the target index is itemCount - 1.
    listState.animateScrollToItem(itemCount - 1)
}
