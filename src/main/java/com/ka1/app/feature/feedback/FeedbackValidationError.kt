/*
 * Lists the reasons a draft is rejected, and TooManyImages carries the allowed maximum.
 */
package com.ka1.app.feature.feedback

sealed interface FeedbackValidationError {
  data object EmptyText : FeedbackValidationError

  data class TooManyImages(val maximum: Int) : FeedbackValidationError
}
