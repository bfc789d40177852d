/*
 * Suspending shortcut that calls retry on the given submission controller.
 */
package com.ka1.app.feature.feedback

internal suspend fun retryFeedbackSubmission(controller: FeedbackSubmissionController) {
    controller.retry()
}
