/*
 * Immutable pairing of feedback text with attached image URIs kept as strings.
 */
package com.ka1.app.feature.feedback

data class FeedbackDraft(
  val text: String,
  val imageUris: List<String>,
)
