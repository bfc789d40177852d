/*
 * Immutable snapshot that the controller replaces through copy on each load or insert.
 */
package com.ka1.app.feature.feedback

internal data class FeedbackHistoryState(
    val loading: Boolean = false,
    val records: List<FeedbackRecord> = emptyList(),
    val error: String? = null,
)
