package com.ka1.app.ui.motion

import androidx.compose.runtime.compositionLocalOf

/** The motion policy Root resolves from the system animation scale and 减少动效, for menus and surfaces below it. */
val LocalMotionPolicy = compositionLocalOf { MotionPolicy(animationsEnabled = true, performanceTier = PerformanceTier.Enhanced) }
