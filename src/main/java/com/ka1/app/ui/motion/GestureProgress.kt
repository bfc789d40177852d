/*
 * Holds a drag fraction clamped to 0..1 together with its velocity.
 */
package com.ka1.app.ui.motion

data class GestureProgress(
    val fraction: Float,
    val velocityPxPerSecond: Float
)
