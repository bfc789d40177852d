package com.ka1.app.feature.feedback

/**
 * Yields null for every item, never an item-specific key.
 */
internal val defaultFeedbackItemKey: (Any?) -> Any? = { null }
