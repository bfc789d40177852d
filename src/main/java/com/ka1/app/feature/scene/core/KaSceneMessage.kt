package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * One exchange on the scene screen.
 */
data class KaSceneMessage(
    val id: String,
    val direction: KaSceneTranslateDirection,
    val sourceText: String,
    val resultText: String? = null,
    val note: String? = null,
    val isComplete: Boolean = false,
    val pointsSpent: Int = 0,
    val emotion: KaEmotionSelection? = null,
    val rawOutput: String? = null,
    val detailRaw: String? = null,
    val contextOnly: Boolean? = null,
    val createdAt: Instant,
) {
    /**
     * Updates with the contents of [fresh]. The id and creation time are kept, and optional fields
     * that are null in [fresh] keep their current values.
     */
    fun merging(fresh: KaSceneMessage): KaSceneMessage =
        fresh.copy(
            id = id,
            resultText = fresh.resultText ?: resultText,
            note = fresh.note ?: note,
            emotion = fresh.emotion ?: emotion,
            rawOutput = fresh.rawOutput ?: rawOutput,
            detailRaw = fresh.detailRaw ?: detailRaw,
            contextOnly = fresh.contextOnly ?: contextOnly,
            createdAt = createdAt,
        )

}
