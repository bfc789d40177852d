package com.ka1.app.feature.scene.core

/**
 * 每预设的亲密度策略（见 [KaScenePreset.defaultRule] 与 [KaSceneIntimacyPolicy]）。
 */
data class KaSceneIntimacyRule(
    /** 该预设默认初值。 */
    val initialIntimacy: Int,
    /** 该预设默认上限。 */
    val intimacyCap: Int,
    /** 默认称呼方式。 */
    val defaultAddress: KaSceneAddressDefault,
)
