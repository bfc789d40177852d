package com.ka1.app.feature.onboarding

/** The on-screen control an onboarding coachmark points at. */
enum class OnboardingTarget {
    /**
     * Reordering entries changes their ordinals, and renaming changes their names.
     */
    LanguagePair,
    FeatureEntries,
    ListenEntry,
    ConversationMic
}
