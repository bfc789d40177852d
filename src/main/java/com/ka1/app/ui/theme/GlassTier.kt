package com.ka1.app.ui.theme

/**
 * Adaptive Glass rendering tier.
 *
 * Tiers fall back on both hardware (SDK 31+ vs older) and the motion policy:
 * disabled animations or the base performance tier map to [Solid].
 */
internal enum class GlassTier {
    /** Opaque themed surface — animations disabled or base performance tier. */
    Solid,

    /** Translucent themed fill — when blur is unavailable or the camera or a gesture is active. */
    Translucent,

    /** Blur plus translucent fill — SDK 31+ high-performance devices only. */
    Blur,
}
