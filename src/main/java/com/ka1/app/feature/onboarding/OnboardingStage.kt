package com.ka1.app.feature.onboarding

/** 引导流程的阶段。 */
sealed interface OnboardingStage {
    /** 引导关闭，正常使用。 */
    data object Complete : OnboardingStage

    /** 欢迎。 */
    data object Welcome : OnboardingStage

    /** 功能提示，index 为提示序号。 */
    data class Coachmark(val index: Int) : OnboardingStage
    /**
     * Has no payload; all references compare equal and print by name.
     */
    data object ProcessingChoice : OnboardingStage
}
