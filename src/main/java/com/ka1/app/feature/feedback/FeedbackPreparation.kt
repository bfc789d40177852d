/*
 * Outcome of preparing a draft: a ready submission or a validation error.
 */
package com.ka1.app.feature.feedback

sealed interface FeedbackPreparation {
    data class Ready(val submission: FeedbackSubmission) : FeedbackPreparation
    data class Invalid(val error: FeedbackValidationError) : FeedbackPreparation
}
