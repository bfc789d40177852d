/*
 * Bundles the feedback text, the image URI strings and the device metadata for one submission.
 */
package com.ka1.app.feature.feedback

data class FeedbackSubmission(
    val text: String,
    val imageUris: List<String>,
    val device: DeviceMetadata,
)
