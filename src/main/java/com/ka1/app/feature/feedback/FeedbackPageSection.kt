/*
 * Sections the feedback page can show, in the order feedbackPageSections lists them.
 */
package com.ka1.app.feature.feedback

enum class FeedbackPageSection { RewardNotice, Submission, History }
