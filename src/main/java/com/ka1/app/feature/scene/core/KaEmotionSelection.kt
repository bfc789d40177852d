package com.ka1.app.feature.scene.core

/**
 * Выбранная эмоция с интенсивностью; [customID] — необязательный идентификатор
 * пользовательской эмоции.
 */
data class KaEmotionSelection(
    val emotion: KaEmotion,
    val intensity: Int,
    val customID: String? = null,
)
