/*
 * Pairs the system animation setting with a performance tier.
 */
package com.ka1.app.ui.motion

data class MotionPolicy(
    val animationsEnabled: Boolean,
    val performanceTier: PerformanceTier
)
