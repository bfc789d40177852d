/*
 * Lazy-list item that picks one record by position and renders it as a card, loading images
 * through the history repository and opening a preview on tap.
 */
package com.ka1.app.feature.feedback

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
internal fun LazyItemScope.FeedbackRecordItem(
    index: Int,
    items: List<FeedbackRecord>,
    imageCache: SnapshotStateMap<String, Bitmap?>,
    historyRepository: FeedbackHistoryRepository,
    previewState: MutableState<FeedbackRecord?>,
) {
    // index must lie within items, or this throws.
    val record = items[index]
    FeedbackRecordCard(
        record = record,
        imageCache = imageCache,
        loadImage = historyRepository::image,
        onImageClick = { previewState.value = record },
    )
}
