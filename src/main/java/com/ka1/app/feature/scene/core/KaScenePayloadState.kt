package com.ka1.app.feature.scene.core

/**
 * State of the translation payload.
 *
 * [Ok] = normal, [Empty] = empty result, [ModerationFallback] = substitute because of moderation,
 * [Unparsable] = parsing failed. [retriedWithoutJSON] is true once a retry without JSON was made.
 */
sealed interface KaScenePayloadState {
    data object Ok : KaScenePayloadState
    data object Empty : KaScenePayloadState
    /**
     * The only state carrying data; the other states are singletons.
     */
    data class Unparsable(val retriedWithoutJSON: Boolean) : KaScenePayloadState
    data object ModerationFallback : KaScenePayloadState
}
