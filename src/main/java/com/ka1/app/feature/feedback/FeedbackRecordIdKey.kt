/*
 * Function value returning a FeedbackRecord's id, typed as Any for key-selector use.
 */
package com.ka1.app.feature.feedback

internal val feedbackRecordIdKey: (FeedbackRecord) -> Any = FeedbackRecord::id
