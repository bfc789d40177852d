/*
 * Ties an onboarding target to the home surface its anchor is placed on.
 */
package com.ka1.app.feature.home

import com.ka1.app.feature.onboarding.OnboardingTarget

/**
 * The coordinateSpace defaults to Window, the only value its enum has.
 */
data class HomeOnboardingAnchorPolicy(
    val target: OnboardingTarget,
    val surface: HomeOnboardingAnchorSurface,
    val coordinateSpace: HomeOnboardingCoordinateSpace = HomeOnboardingCoordinateSpace.Window,
)
