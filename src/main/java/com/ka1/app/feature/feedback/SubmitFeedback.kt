/*
 * Copies the current text and image URIs into a FeedbackDraft and submits it with the device
 * metadata.
 */
package com.ka1.app.feature.feedback

import androidx.compose.runtime.MutableState

internal suspend fun submitFeedback(
    controller: FeedbackSubmissionController,
    metadata: DeviceMetadata,
    text: MutableState<String>,
    imageUris: MutableState<List<String>>,
) {
    // Both states are read once here, before submit suspends.
    val draft = FeedbackDraft(text.value, imageUris.value)
    controller.submit(draft, metadata)
}
