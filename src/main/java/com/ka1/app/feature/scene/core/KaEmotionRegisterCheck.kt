package com.ka1.app.feature.scene.core

/**
 * Result of an emotion check: the applied emotion (with its intensity clamped), whether it
 * oversteps, and the notice key.
 */
data class KaEmotionRegisterCheck(
    val appliedEmotion: KaEmotionSelection?,
    /** The requested intensity exceeds the level the current [KaIntimacyTier] allows. */
    val oversteps: Boolean,
    val noticeKey: String?,
)
