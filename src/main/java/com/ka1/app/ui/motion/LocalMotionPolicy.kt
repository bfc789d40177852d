package com.ka1.app.ui.motion

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The motion policy of the system setting and 减少动效; Root provides it. */
val LocalMotionPolicy: ProvidableCompositionLocal<MotionPolicy> =
    staticCompositionLocalOf { MotionPolicy(animationsEnabled = true, performanceTier = PerformanceTier.Enhanced) }
