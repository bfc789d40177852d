package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * シーン画面の1件のやりとり。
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
     * [fresh] の内容で更新する。id と作成日時は保持し、
     * [fresh] 側で null の任意項目は現在の値を残す。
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
