package com.ka1.app.feature.onboarding

/** A coachmark's copy. Each coachmark holds its own target and content. */
data class CoachmarkCopy(
    val target: OnboardingTarget,
    val title: String,
    val detail: String
)
