package com.ka1.app.feature.scene.core

/**
 * The chosen emotion with its intensity; [customID] is the optional id of a user-defined emotion.
 */
data class KaEmotionSelection(
    val emotion: KaEmotion,
    val intensity: Int,
    val customID: String? = null,
)
