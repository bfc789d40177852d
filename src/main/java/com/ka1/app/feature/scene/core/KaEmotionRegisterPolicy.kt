/*
 * Caps emotion intensity by intimacy tier. It checks a selection by clamping it to 1..3 and
 * flagging when the clamped value exceeds that cap.
 */
package com.ka1.app.feature.scene.core

import kotlin.ranges.coerceIn

/**
 * The highest intensity allowed for an emotion, depending on the intimacy level.
 */
object KaEmotionRegisterPolicy {

    const val overstepNoticeKey = "scene.intimacy.emotion_oversteps.notice"

    /**
     * Neutral always allows 3. Happy loosens one tier earlier than Angry, Sad and Custom, which
     * share one table. Any tier not named gets 3.
     */
    fun maxIntensity(emotion: KaEmotion, tier: KaIntimacyTier): Int = when (emotion) {
        KaEmotion.Neutral -> 3
        KaEmotion.Happy -> when (tier) {
            KaIntimacyTier.DistantFormal -> 1
            KaIntimacyTier.PoliteAcquaintance -> 2
            else -> 3
        }
        KaEmotion.Angry, KaEmotion.Sad -> when (tier) {
            KaIntimacyTier.DistantFormal, KaIntimacyTier.PoliteAcquaintance -> 1
            KaIntimacyTier.Friendly -> 2
            else -> 3
        }
        KaEmotion.Custom -> when (tier) {
            KaIntimacyTier.DistantFormal, KaIntimacyTier.PoliteAcquaintance -> 1
            KaIntimacyTier.Friendly -> 2
            else -> 3
        }
    }

    fun check(selection: KaEmotionSelection?, tier: KaIntimacyTier): KaEmotionRegisterCheck {
        if (selection == null) return KaEmotionRegisterCheck(null, false, null)
        val requested = selection.intensity.coerceIn(1, 3)
        val corrected = KaEmotionSelection(selection.emotion, requested, selection.customID)
        // For example, Angry at intensity 5 in Friendly clamps to 3 and exceeds the cap of 2, so
        // oversteps is true with the notice key. The clamped selection is still returned as
        // applied.
        val overstepped = requested > maxIntensity(selection.emotion, tier)
        return KaEmotionRegisterCheck(
            appliedEmotion = corrected,
            oversteps = overstepped,
            noticeKey = if (overstepped) overstepNoticeKey else null,
        )
    }
}
