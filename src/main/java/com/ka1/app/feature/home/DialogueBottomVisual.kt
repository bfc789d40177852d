package com.ka1.app.feature.home

/**
 * Translation is stored in dp, not pixels; convert before applying.
 */
data class DialogueBottomVisual(
    val alpha: Float,
    val translationYDp: Float,
)
