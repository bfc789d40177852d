/*
 * Holds one feedback entry as parsed from JSON, with its review status, reward minutes and review
 * reason.
 */
package com.ka1.app.feature.feedback

data class FeedbackRecord(
    val id: String,
    val text: String,
    val meta: String,
    val at: String,
    val status: FeedbackStatus,
    val rewardMinutes: Int,
    val reviewReason: String,
    val hasImage: Boolean,
)
