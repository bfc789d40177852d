/*
 * Pairs separate progress values for the online and offline bottom layers.
 */
package com.ka1.app.feature.home

internal data class DialogueBottomProgress(
    val online: Float,
    val offline: Float,
)
