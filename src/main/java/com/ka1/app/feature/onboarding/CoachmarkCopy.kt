package com.ka1.app.feature.onboarding

/** 引导提示文案。每个提示自己持有目标与内容。 */
data class CoachmarkCopy(
    val target: OnboardingTarget,
    val title: String,
    val detail: String
)
