/*
 * Source of the feedback records for the history list and of one record's image bytes by feedback
 * id.
 */
package com.ka1.app.feature.feedback

internal interface FeedbackHistoryRepository {
    suspend fun mine(): List<FeedbackRecord>
    suspend fun image(feedbackId: String): ByteArray
}
