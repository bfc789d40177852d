/*
 * Wraps the empty-transcript view as a lazy list item, passing the local status text straight
 * through.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.DialogueEmptyTranscriptItem(
    localStatus: String,
) {
    DialogueEmptyTranscript(localStatus = localStatus)
}
