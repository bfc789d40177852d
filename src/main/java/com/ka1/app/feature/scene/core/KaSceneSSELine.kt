package com.ka1.app.feature.scene.core

/** Classification of a single SSE line. */
sealed interface KaSceneSSELine {
    data object Ignore : KaSceneSSELine
    data object Done : KaSceneSSELine
    data class Payload(
        val json: String
    ) : KaSceneSSELine
}
