package com.ka1.app.feature.feedback

/** Submits feedback (text, optional images and device metadata). */
interface FeedbackRepository {
    /**
     * Returns a receipt whose record may be null even when submission succeeds.
     */
    suspend fun submit(submission: FeedbackSubmission): FeedbackReceipt
}
