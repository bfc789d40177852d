/*
 * Turns a raw intimacy slider value into a tier after clamping it to 0..100, so 150 becomes
 * Intimate and -7 becomes DistantFormal.
 */
package com.ka1.app.feature.scene.core

object KaIntimacyPolicy {
    val sliderRange: IntRange = 0..100

    fun clampToSlider(value: Int): Int =
        value.coerceIn(sliderRange)

    fun tier(value: Int): KaIntimacyTier {
        val clamped = clampToSlider(value)
        return KaIntimacyTier.entries.firstOrNull { clamped in it.sliderBounds }
            ?: KaIntimacyTier.DistantFormal
    }

    /**
     * Yields the tier's raw number, 1 through 5.
     */
    fun modelTier(value: Int): Int {
        return tier(value).rawValue
    }
}
