package com.ka1.app.feature.home

import kotlin.math.abs

enum class HomeMode {
    Dialogue,
    Text,
    Listen,
    Scene,
}

enum class BottomBarKind {
    Dialogue,
    Text,
    Listen,
    Scene,
}

internal val HomeMode.bottomBarKind: BottomBarKind
    get() = when (this) {
        HomeMode.Dialogue -> BottomBarKind.Dialogue
        HomeMode.Text -> BottomBarKind.Text
        HomeMode.Listen -> BottomBarKind.Listen
        HomeMode.Scene -> BottomBarKind.Scene
    }

enum class DialogueBottomKind {
    Online,
    Offline,
}

/**
 * 线上/线下选择直接切换，不做延迟；noisy 当前不参与判定。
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
 * 线上/线下底部层的“视觉真值”只按图层 alpha 判定。
 * alpha 并列时保留之前的归属。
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

/**
 * 只有视觉归属层接收指针事件、暴露语义并置于上层。
 */
fun resolveDialogueBottomLayerPolicy(
    layer: DialogueBottomKind,
    visualOwner: DialogueBottomKind,
): DialogueBottomLayerPolicy {
    val visible = layer == visualOwner
    return DialogueBottomLayerPolicy(
        receivesPointerInput = visible,
        exposesSemantics = visible,
        zIndex = if (visible) 1f else 0f,
    )
}

/**
 * 线上/线下双描述层直接按 progress 取视觉值。
 */
fun resolveDialogueBottomVisual(
    progress: Float,
    travelDp: Float,
): DialogueBottomVisual {
    val safeProgress = progress.coerceIn(0f, 1f)
    val safeTravel = travelDp.coerceAtLeast(0f)
    return DialogueBottomVisual(
        alpha = safeProgress,
        clusterOffsetDp = (1f - safeProgress) * safeTravel,
    )
}

/**
 * - alpha：选中层为 1，其余层为 0。
 * - offsetDirection：选中层为 0，排在选中层之前的为 -1，之后的为 1。
 */
fun modeLayerTarget(
    layer: HomeMode,
    selected: HomeMode,
): ModeLayerTarget {
    return ModeLayerTarget(
        alpha = if (layer == selected) 1f else 0f,
        offsetDirection = when {
            layer == selected -> 0f
            // Direction follows HomeMode declaration order, so reordering the enum changes which
            // side layers slide from.
            layer.ordinal < selected.ordinal -> -1f
            else -> 1f
        },
    )
}

data class ModeLayerTarget(
    val alpha: Float,
    val offsetDirection: Float,
)

data class DialogueBottomLayerPolicy(
    val receivesPointerInput: Boolean,
    val exposesSemantics: Boolean,
    val zIndex: Float,
)

data class DialogueBottomVisual(
    val alpha: Float,
    val clusterOffsetDp: Float,
)
