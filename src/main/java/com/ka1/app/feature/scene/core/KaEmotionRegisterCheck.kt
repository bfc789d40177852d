package com.ka1.app.feature.scene.core

/**
 * Результат проверки эмоции: применённая эмоция (с ограниченной интенсивностью),
 * признак превышения и ключ уведомления.
 */
data class KaEmotionRegisterCheck(
    val appliedEmotion: KaEmotionSelection?,
    /** Запрошенная интенсивность превысила уровень, допустимый текущим [KaIntimacyTier]. */
    val oversteps: Boolean,
    val noticeKey: String?,
)
