package com.ka1.app.feature.onboarding

/** The stages of the onboarding flow. */
sealed interface OnboardingStage {
    /** Onboarding is closed; the app is in normal use. */
    data object Complete : OnboardingStage

    /** Welcome. */
    data object Welcome : OnboardingStage

    /** A feature coachmark; index is the coachmark's position. */
    data class Coachmark(val index: Int) : OnboardingStage
    /**
     * Has no payload; all references compare equal and print by name.
     */
    data object ProcessingChoice : OnboardingStage
}
