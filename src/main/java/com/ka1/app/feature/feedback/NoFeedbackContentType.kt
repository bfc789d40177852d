package com.ka1.app.feature.feedback

/**
 * Yields null for every item, so all records share one content type.
 */
internal val noFeedbackContentType: (Any?) -> Any? = { null }
