/*
 * Has a single value, Window, which the anchor policy uses as its default.
 */
package com.ka1.app.feature.home

enum class HomeOnboardingCoordinateSpace {
    Window,
}
