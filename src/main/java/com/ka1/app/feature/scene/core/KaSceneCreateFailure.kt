/*
 * Why creating fails: a storage error reason or a reached-limit verdict.
 */
package com.ka1.app.feature.scene.core

sealed interface KaSceneCreateFailure {
    data class Storage(val reason: KaSceneStorageErrorReason) : KaSceneCreateFailure
    data class LimitReached(val verdict: KaSceneLimitVerdict) : KaSceneCreateFailure
}
