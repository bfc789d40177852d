package com.ka1.app.ui.theme

import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.motion.PerformanceTier

internal fun resolveGlassTier(
    policy: MotionPolicy,
    sdk: Int,
    cameraActive: Boolean,
    gestureActive: Boolean,
): GlassTier = when {
    // Checked first, so disabled animations or the Base tier give Solid even while the camera or a
    // gesture is active.
    !policy.animationsEnabled || policy.performanceTier == PerformanceTier.Base -> {
        GlassTier.Solid
    }

    // An active camera or gesture keeps the surface translucent instead of blurred.
    cameraActive || gestureActive -> GlassTier.Translucent
    sdk >= 31 && policy.performanceTier == PerformanceTier.High -> GlassTier.Blur
    else -> GlassTier.Translucent
}
