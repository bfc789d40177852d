/*
 * Models each stage of a feedback send. Sending and Failed keep the submission, so its data is
 * still available after a failure.
 */
package com.ka1.app.feature.feedback

sealed interface FeedbackSendState {
    data object Idle : FeedbackSendState
    data class Invalid(val error: FeedbackValidationError) : FeedbackSendState
    data class Sending(val submission: FeedbackSubmission) : FeedbackSendState
    data class Sent(val receipt: FeedbackReceipt) : FeedbackSendState
    data class Failed(val submission: FeedbackSubmission, val message: String) : FeedbackSendState
}
