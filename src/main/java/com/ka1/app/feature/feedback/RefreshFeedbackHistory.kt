/*
 * Suspends until the controller's refresh call returns, adding no behavior of its own.
 */
package com.ka1.app.feature.feedback

internal suspend fun refreshFeedbackHistory(controller: FeedbackHistoryController) {
    controller.refresh()
}
