/*
 * Lazy-list item that reads historyState.value during composition, so the header recomposes
 * whenever the history state changes.
 */
package com.ka1.app.feature.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.FeedbackHistoryHeaderItem(historyState: State<FeedbackHistoryState>) {
    FeedbackHistoryHeader(historyState.value)
}
