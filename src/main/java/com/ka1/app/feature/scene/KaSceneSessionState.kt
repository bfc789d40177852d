/*
 * Holds one scene session's settings as an immutable value: preset, languages, both person
 * profiles, intimacy with its optional cap override, address form, emotion, memos, custom
 * emotions, point counters and access flags. Every field has a default, so a bare constructor call
 * gives a usable state, and changes are made by copying. Two properties are derived on each read
 * rather than stored.
 */
package com.ka1.app.feature.scene

import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.core.KaAddressForm
import com.ka1.app.feature.scene.core.KaEmotionSelection
import com.ka1.app.feature.scene.core.KaResolvedIntimacy
import com.ka1.app.feature.scene.core.KaSceneCustomEmotion
import com.ka1.app.feature.scene.core.KaSceneIntimacyPolicy
import com.ka1.app.feature.scene.core.KaScenePersonProfile
import com.ka1.app.feature.scene.core.KaScenePreset
import com.ka1.app.feature.scene.core.KaWordMemo

/**
 * Defaults give a ready state: Partner preset, ZH to RU, intimacy 60, informal address, zero
 * points and all three access flags true.
 */
data class KaSceneSessionState(
    val sessionID: String = "demo",
    val preset: KaScenePreset = KaScenePreset.Partner,
    val customTitle: String? = null,
    val myLang: Lang = Lang.ZH,
    val peerLang: Lang = Lang.RU,
    val myProfile: KaScenePersonProfile = KaScenePersonProfile(),
    val myProfileFollowsGlobal: Boolean = true,
    val peerProfile: KaScenePersonProfile = KaScenePersonProfile(),
    val genderPromptDismissed: Boolean = false,
    val intimacy: Int = 60,
    val intimacyCapOverride: Int? = null,
    val address: KaAddressForm = KaAddressForm.InformalTy,
    val emotion: KaEmotionSelection? = null,
    val memos: List<KaWordMemo> = emptyList(),
    val customEmotions: List<KaSceneCustomEmotion> = emptyList(),
    val balancePoints: Int = 0,
    val spentPoints: Int = 0,
    val isAuthenticated: Boolean = true,
    val isAgeAllowed: Boolean = true,
    val isFeatureEnabled: Boolean = true,
) {
    /**
     * Recomputed on every read from intimacy, preset and the cap override, so any copy stays
     * consistent without extra bookkeeping.
     */
    val resolvedIntimacy: KaResolvedIntimacy
        get() = KaSceneIntimacyPolicy.resolve(intimacy, preset, intimacyCapOverride)

    // A non-empty custom title wins over the preset's localized title.
    val titleText: String
        get() = customTitle?.takeIf { it.isNotEmpty() } ?: KaSceneText.t(preset.titleKey)
}
