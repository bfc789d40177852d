/*
 * Turns microphone input into loudness levels in 0..1 and then into bar heights for a microphone
 * animation. PCM samples go through normalizedPcmLevel and speech-recognizer RMS values through
 * speechRecognizerRmsToLevel. resolveMicrophoneVisualLevel then forces the level to 0 when
 * inactive or when animations are off. microphoneBarHeights turns the result into heights.
 */
@file:JvmName("AudioLevelPolicyKt")

package com.ka1.app.ui.motion

import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Takes the RMS of the first count samples, converts it to decibels, maps -48..-12 dB onto 0..1
 * and raises the result to the power 0.72. For example, -30 dB gives 18/36 = 0.5, which becomes
 * about 0.61.
 */
fun normalizedPcmLevel(samples: ShortArray, count: Int): Float {
    val frameCount = count.coerceAtMost(samples.size)
    if (frameCount <= 0) return 0f

    var sumSquares = 0.0

    for (index in 0 until frameCount) {
        val sample = samples[index] / 32768.0
        sumSquares += sample * sample
    }

    val rms = sqrt(sumSquares / frameCount)
    if (rms.isInfinite() || rms.isNaN() || rms <= 0.0) return 0f

    val decibels = 20.0 * log10(rms)

    if (decibels <= SilenceDecibels) return 0f

    val normalizedDecibels = (
            (decibels - SilenceDecibels)
                    / (LoudDecibels - SilenceDecibels)
            ).coerceIn(0.0, 1.0)

    return normalizedDecibels.pow(0.72).toFloat()
}

fun speechRecognizerRmsToLevel(rmsDb: Float): Float {
    if (rmsDb.isInfinite() || rmsDb.isNaN()) return 0f

    // The mapping is linear: -2 dB gives 0, 8 dB gives 1, and anything outside that range is
    // clamped.
    return ((rmsDb + 2f) / 10f)
        .coerceIn(0f, 1f)
}

fun resolveMicrophoneVisualLevel(
    active: Boolean,
    animationsEnabled: Boolean,
    level: Float
): Float {
    if (!active || !animationsEnabled || level.isInfinite() || level.isNaN()) {
        return 0f
    }

    return level.coerceIn(0f, 1f)
}

fun microphoneBarHeights(
    level: Float,
    count: Int = 13
): List<Float> {
    if (count <= 0) return emptyList()

    val safeLevel = if (level.isInfinite() || level.isNaN()) {
        0f
    } else {
        level.coerceIn(0f, 1f)
    }
    if (safeLevel == 0f) {
        return List(count) { MinimumBarHeight }
    }

    val center = (count - 1) / 2f
    val radius = center.coerceAtLeast(1f)

    // Heights run from 3 at zero level up to 22. With 13 bars at level 1, the middle bar is 22 and
    // each end bar is about 9.1.
    return List(count) { index ->
        val distanceFromCenter = abs(index.toFloat() - center) / radius
        val edgeFalloff = 1f - distanceFromCenter
        val shaped = safeLevel * (
                0.32f
                        + (edgeFalloff * 0.68f)
                )

        MinimumBarHeight + ((MaximumBarHeight - MinimumBarHeight) * shaped)
    }
}

private const val SilenceDecibels = -48.0

private const val LoudDecibels = -12.0

private const val MinimumBarHeight = 3f

private const val MaximumBarHeight = 22f
