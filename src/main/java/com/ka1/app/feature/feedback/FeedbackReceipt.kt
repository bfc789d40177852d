/*
 * Holds a submission's result: its id, an optional warning, whether the image uploaded, and an
 * optional record.
 */
package com.ka1.app.feature.feedback

data class FeedbackReceipt(
    val id: String,
    val warning: String? = null,
    val imageUploaded: Boolean = false,
    val record: FeedbackRecord? = null,
)
