package com.ka1.app.feature.home

import kotlin.math.abs

/**
 * Exactly two kinds; adding one breaks exhaustive when expressions over this enum.
 */
enum class DialogueBottomKind {
    Online,
    Offline,
}

/**
 * Switches between online and offline at once, without delay; noisy plays no part in the choice
 * for now.
 */
fun resolveDialogueBottomKind(
    offline: Boolean,
    noisy: Boolean = false,
): DialogueBottomKind {
    return if (offline) {
        DialogueBottomKind.Offline
    } else {
        DialogueBottomKind.Online
    }
}

private const val DialogueBottomAlphaTieEpsilon = 0.0001f

/**
 * Which of the online and offline bottom layers visually owns the area is decided by layer alpha
 * alone. On an alpha tie the previous owner keeps it.
 */
fun resolveDialogueBottomVisualOwner(
    onlineAlpha: Float,
    offlineAlpha: Float,
    previousOwner: DialogueBottomKind,
): DialogueBottomKind {
    // Non-finite alphas (NaN, infinity) count as 0 and the rest clamp to 0..1, so a stray value
    // can never take ownership.
    val safeOnline = onlineAlpha.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
    val safeOffline = offlineAlpha.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
    val winnerAlpha = maxOf(safeOnline, safeOffline)
    val previousAlpha = when (previousOwner) {
        DialogueBottomKind.Online -> safeOnline
        DialogueBottomKind.Offline -> safeOffline
    }
    // Within 0.0001 of the maximum the previous owner keeps the layer, e.g. both at 0.5
    // mid-crossfade, so ownership does not flicker.
    if (abs(previousAlpha - winnerAlpha) <= DialogueBottomAlphaTieEpsilon) {
        return previousOwner
    }
    // Otherwise the higher alpha wins, and Online only wins when it holds the maximum.
    if (abs(safeOnline - winnerAlpha) <= DialogueBottomAlphaTieEpsilon) {
        return DialogueBottomKind.Online
    }
    return DialogueBottomKind.Offline
}
