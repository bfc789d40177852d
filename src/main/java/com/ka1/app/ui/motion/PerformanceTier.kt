/*
 * Lists the three performance tiers that a MotionPolicy carries.
 */
package com.ka1.app.ui.motion

enum class PerformanceTier {
    Base, Enhanced, High
}
