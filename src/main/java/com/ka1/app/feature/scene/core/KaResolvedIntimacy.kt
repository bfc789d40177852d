/*
 * Bundles a resolved intimacy value with its tier, effective cap and scene-cap flag.
 */
package com.ka1.app.feature.scene.core

data class KaResolvedIntimacy(
    val value: Int,
    val tier: KaIntimacyTier,
    val effectiveCap: Int,
    val wasCappedByScene: Boolean
)
