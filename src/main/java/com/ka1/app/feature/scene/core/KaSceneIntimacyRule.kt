package com.ka1.app.feature.scene.core

/**
 * Per-preset intimacy policy (see [KaScenePreset.defaultRule] and [KaSceneIntimacyPolicy]).
 */
data class KaSceneIntimacyRule(
    /** The preset's default initial value. */
    val initialIntimacy: Int,
    /** The preset's default cap. */
    val intimacyCap: Int,
    /** The default form of address. */
    val defaultAddress: KaSceneAddressDefault,
)
