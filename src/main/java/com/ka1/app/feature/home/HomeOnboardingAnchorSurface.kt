/*
 * Names the four home surfaces an onboarding anchor policy can point at.
 */
package com.ka1.app.feature.home

enum class HomeOnboardingAnchorSurface {
    LanguageRow,
    EntryRail,
    ListenEntry,
    MicrophoneTouchSurface,
}
