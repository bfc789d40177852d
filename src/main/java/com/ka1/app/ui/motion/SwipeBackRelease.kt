/*
 * Holds a release outcome: a target fraction of 0 or 1, and whether to navigate.
 */
package com.ka1.app.ui.motion

data class SwipeBackRelease(
    val targetFraction: Float,
    val navigateOnRelease: Boolean
)
