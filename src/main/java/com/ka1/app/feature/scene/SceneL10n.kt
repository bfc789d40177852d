/*
 * Maps the scene enums (preset, intimacy tier, address form, emotion) to localization registry
 * keys and resolves an error action's button title through KaSceneText. Most keys come from
 * exhaustive when branches. Tier keys are interpolated instead.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaAddressForm
import com.ka1.app.feature.scene.core.KaEmotion
import com.ka1.app.feature.scene.core.KaIntimacyTier
import com.ka1.app.feature.scene.core.KaSceneErrorAction
import com.ka1.app.feature.scene.core.KaScenePreset

// Localized titles (registry keys)

val KaScenePreset.titleKey: String
    get() = when (this) {
        KaScenePreset.Partner -> "scene.preset.partner"
        KaScenePreset.Friend -> "scene.preset.friend"
        KaScenePreset.Colleague -> "scene.preset.colleague"
        KaScenePreset.Teacher -> "scene.preset.teacher"
        KaScenePreset.Client -> "scene.preset.client"
        KaScenePreset.Landlord -> "scene.preset.landlord"
        KaScenePreset.ShopStaff -> "scene.preset.shop_staff"
        KaScenePreset.Custom -> "scene.preset.custom"
    }

/**
 * The key is built from rawValue rather than listed, so a tier with rawValue x maps to
 * scene.intimacy.tier.x.
 */
val KaIntimacyTier.titleKey: String get() = "scene.intimacy.tier.$rawValue"

val KaAddressForm.titleKey: String
    get() = when (this) {
        KaAddressForm.FormalVy -> "scene.address.form.vy"
        KaAddressForm.InformalTy -> "scene.address.form.ty"
    }

val KaEmotion.titleKey: String
    get() = when (this) {
        // Custom shares the neutral key, so a custom emotion gets the neutral title here.
        KaEmotion.Neutral, KaEmotion.Custom -> "scene.emotion.neutral"
        KaEmotion.Angry -> "scene.emotion.angry"
        KaEmotion.Sad -> "scene.emotion.sad"
        KaEmotion.Happy -> "scene.emotion.happy"
    }

/** Button title of a scene error action (from its i18n key, or the "wait N s" countdown). */
val KaSceneErrorAction.title: String?
    get() = when (this) {
        is KaSceneErrorAction.WaitCountdown -> {
            val secs = seconds
            // Only a positive seconds value gives the countdown text with the formatted number,
            // for example 5 gives "scene.action.wait" with number(5). Null, zero or negative fall
            // back to the generic wait text.
            if (secs != null && secs > 0) KaSceneText.t("scene.action.wait", KaSceneText.number(secs))
            else KaSceneText.t("scene.action.wait_generic")
        }
        else -> titleKey?.let { KaSceneText.t(it) }
    }
