package com.ka1.app.feature.onboarding

/** 引导提示指向的界面控件。 */
enum class OnboardingTarget {
    /**
     * Reordering entries changes their ordinals, and renaming changes their names.
     */
    LanguagePair,
    FeatureEntries,
    ListenEntry,
    ConversationMic
}
