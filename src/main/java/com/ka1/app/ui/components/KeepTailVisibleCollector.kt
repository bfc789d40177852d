/*
 * On each layout update, scrolls a lazy list so its last item stays fully in view, but only while
 * following is on.
 */
package com.ka1.app.ui.components

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class KeepTailVisibleCollector(
    private val follow: FollowLatestState,
    private val listState: LazyListState,
) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        if (!follow.following) return
        // Nothing is laid out yet, so there is nothing to scroll.
        val last = value.visibleItemsInfo.lastOrNull() ?: return
        val lastIndex = value.totalItemsCount - 1
        // Pixels by which the last visible item's bottom plus end padding passes the viewport end;
        // negative when it fits.
        val overflow = last.offset + last.size + value.afterContentPadding - value.viewportEndOffset
        if (last.index < lastIndex) {
            // The final item is not laid out yet: scroll at least 1 px so the list keeps moving,
            // e.g. overflow -5 gives 1 and 30 gives 31.
            listState.scrollBy(overflow.coerceAtLeast(0) + 1f)
        } else if (overflow > 0) {
            // The final item is visible but clipped: scroll exactly the overflow to reveal its
            // bottom.
            listState.scrollBy(overflow.toFloat())
        }
    }
}
