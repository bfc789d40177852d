package com.ka1.app.feature.scene.core

/**
 * 翻訳ペイロードの状態。
 *
 * [Ok]＝正常、[Empty]＝結果空、[ModerationFallback]＝モデレーションによる代替、
 * [Unparsable]＝解析失敗。[retriedWithoutJSON] は JSON なしで再試行済みなら真。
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
