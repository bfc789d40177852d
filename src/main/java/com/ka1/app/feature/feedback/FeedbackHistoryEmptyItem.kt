/*
 * Lazy-list item content that only renders FeedbackHistoryEmpty, held as a reusable top-level
 * lambda.
 */
package com.ka1.app.feature.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val feedbackHistoryEmptyItem: @Composable LazyItemScope.() -> Unit = { FeedbackHistoryEmpty() }
