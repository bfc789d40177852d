/*
 * Turns the dialogue processing flags into home-screen decisions: which flag to change for a
 * chosen mode, how auto-play is shown, and which top-bar labels and widths fit the font scale. The
 * auto-play presentation is built first and then passed into the top-bar policy, which chooses
 * between its full and compact labels.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.glyphUnits
import com.ka1.app.vm.AppViewModel
import kotlin.math.ceil
import kotlin.math.max

/**
 * Returns null when the mode is disabled. Local clears offline if it is set, otherwise it clears
 * cloud. Cloud always sets cloud, and Offline and Noisy toggle their own flag.
 */
internal fun resolveDialogueProcessingMutation(
    state: DialogueProcessingState,
    mode: DialogueProcessingMode,
): DialogueProcessingMutation? =
    when {
        !state.isEnabled(mode) -> null
        mode == DialogueProcessingMode.Local -> {
            if (state.offline) {
                DialogueProcessingMutation.SetOffline(false)
            } else {
                DialogueProcessingMutation.SetCloud(false)
            }
        }
        mode == DialogueProcessingMode.Cloud -> DialogueProcessingMutation.SetCloud(true)
        mode == DialogueProcessingMode.Offline -> DialogueProcessingMutation.SetOffline(!state.offline)
        else -> DialogueProcessingMutation.SetNoisy(!state.noisy)
    }

internal fun resolveAutoPlayPresentation(
    side: AppViewModel.AutoPlaySide,
    nativeName: String,
    foreignName: String,
    cloud: Boolean,
    offline: Boolean,
): AutoPlayPresentation {
    // Auto-play needs cloud on and offline off. Otherwise the side is treated as Off and available
    // is false, so cloud=true, offline=true with side Foreign gives 音色·手动.
    val supported = cloud && !offline
    // Auto-play is forced off when cloud processing is not available.
    val effectiveSide = if (supported) side else AppViewModel.AutoPlaySide.Off
    val enabled = effectiveSide != AppViewModel.AutoPlaySide.Off
    return AutoPlayPresentation(
        label = when (effectiveSide) {
            AppViewModel.AutoPlaySide.Off -> "音色·手动"
            AppViewModel.AutoPlaySide.Foreign -> "播报$foreignName"
            AppViewModel.AutoPlaySide.Native -> "播报$nativeName"
        },
        compactLabel = if (enabled) "自" else "手",
        active = enabled,
        available = supported,
    )
}

internal fun resolveHomeTopBarTextPolicy(
    availableWidthDp: Int,
    fontScale: Float,
    state: DialogueProcessingState,
    autoPlay: AutoPlayPresentation,
): HomeTopBarTextPolicy {
    // At a font scale of 1.3 or more, labels switch to compact form: a short mode name, plus 噪
    // when noisy. The collapsed width is then fixed by HomeTopBarMetrics.
    val compact = fontScale >= 1.3f
    val mode = if (compact) {
        buildList {
            add(if (state.offline) "离线" else if (state.cloud) "云端" else "本地")
            if (state.noisy) add("噪")
        }.joinToString("·")
    } else {
        state.summary
    }
    val canExpand = !compact
    return HomeTopBarTextPolicy(
        compact = compact,
        collapsedWidthDp = if (canExpand) {
            // In both branches the width is capped at the available width.
            minOf(collapsedModeWidthDp(mode, fontScale), availableWidthDp)
        } else {
            minOf(HomeTopBarMetrics.LargeTextCollapsedModeWidthDp, availableWidthDp)
        },
        collapsedLabel = mode,
        processingLabels = DialogueProcessingMode.entries.associateWith { mode ->
            if (compact) mode.compactLabel else mode.label
        },
        autoPlayLabel = if (compact) autoPlay.compactLabel else autoPlay.label,
    )
}

/**
 * Adds chrome to glyph units times label size times font scale, rounds up, and never goes below
 * the minimum width.
 */
internal fun collapsedModeWidthDp(label: String, fontScale: Float): Int {
    val labelUnits = label.glyphUnits()
    return max(
        HomeTopBarMetrics.CollapsedModeMinWidthDp,
        ceil(HomeTopBarMetrics.CollapsedModeChromeDp + labelUnits * HomeTopBarMetrics.CollapsedModeLabelSp * fontScale).toInt(),
    )
}

/**
 * Takes the first character of the trimmed part before '@' and uppercases it, so " bob@x " gives
 * "B". A null email, or nothing left after trimming, gives null.
 */
internal fun resolveHomeAvatarInitial(email: String?): String? =
    email
        ?.trim()
        ?.substringBefore('@')
        ?.trim()
        ?.firstOrNull()
        ?.uppercaseChar()
        ?.toString()

/**
 * Only a streaming preview yields its translation. Any other case gives an empty string.
 */
internal fun dialogueTranslatingDraft(preview: DialogueTurn?): String =
    preview?.takeIf { it.streaming }?.translation.orEmpty()
