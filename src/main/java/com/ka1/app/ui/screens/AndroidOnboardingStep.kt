/*
 * Lists four onboarding steps, pairing each with the OnboardingTarget it points at.
 */
package com.ka1.app.ui.screens

import com.ka1.app.feature.onboarding.OnboardingTarget

internal enum class AndroidOnboardingStep(val target: OnboardingTarget) {
    LANGUAGE_PAIR(OnboardingTarget.LanguagePair),
    FEATURE_ENTRIES(OnboardingTarget.FeatureEntries),
    LISTEN_ENTRY(OnboardingTarget.ListenEntry),
    CONVERSATION_MIC(OnboardingTarget.ConversationMic),
}
