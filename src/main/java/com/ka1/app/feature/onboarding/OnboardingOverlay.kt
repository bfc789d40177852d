/*
 * Draws the onboarding overlay for one stage: a scrim that blocks home, an animated outline around
 * the control the current coachmark points at, and a centred card with that stage's text and
 * buttons. Welcome and ProcessingChoice use fixed copy. A Coachmark stage looks up its entry in
 * flow.coachmarks by index and its rectangle in targets. The buttons only call the callbacks;
 * advancing the stage and storing the cloud choice are left to the caller.
 */
package com.ka1.app.feature.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateRectAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaMotion
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.pressable

/**
 * Draws the current onboarding stage over home: a dimmed screen, the pointed-at control outlined
 * when home reported where it is, and a card with the copy and the way on.
 */
@Composable
fun OnboardingOverlay(
    flow: OnboardingFlow,
    stage: OnboardingStage,
    targets: Map<OnboardingTarget, Rect>,
    onChooseCloud: (Boolean) -> Unit,
    onNext: () -> Unit,
) {
    val palette = LocalPalette.current
    // Swallows taps so home stays untouched behind the scrim.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f))
            .pressable(feedback = PressFeedback.None) {},
    ) {
        // getOrNull keeps an out-of-range index from throwing; both that case and a missing target
        // rectangle leave the outline out.
        val coachmark = (stage as? OnboardingStage.Coachmark)?.let { flow.coachmarks.getOrNull(it.index) }
        coachmark?.let { targets[it.target] }?.let { target ->
            // The outline moves from one pointed-at control to the next.
            val rect by animateRectAsState(target, KaMotion.onboardingCoachmark(), label = "coachmark")
            // Target rectangles are in pixels; they are converted to dp and grown by 4dp on every
            // side. At density 2, a rectangle at left 200px that is 160px wide gives an outline
            // starting at 96dp that is 88dp wide.
            with(LocalDensity.current) {
                Box(
                    Modifier
                        .offset(rect.left.toDp() - 4.dp, rect.top.toDp() - 4.dp)
                        .size(rect.width.toDp() + 8.dp, rect.height.toDp() + 8.dp)
                        .border(2.dp, palette.accent, KaShape.Tile),
                )
            }
        }
        // Each stage's card fades in over the one it replaces.
        Crossfade(stage, Modifier.align(Alignment.Center), KaMotion.onboardingPage(), label = "onboarding") { stage ->
            val coachmark = (stage as? OnboardingStage.Coachmark)?.let { flow.coachmarks.getOrNull(it.index) }
            Column(
                Modifier
                    .padding(24.dp)
                    .fillMaxWidth()
                    .background(palette.sheetBg, KaShape.Card)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // These are the Crossfade lambda's own stage and coachmark, so an outgoing card
                // keeps its own text while it fades. A Coachmark whose index has no entry falls
                // through to empty strings.
                val (title, detail) = when {
                    stage == OnboardingStage.Welcome -> "欢迎使用" to "面对面对话、同声聆听、文本与拍照翻译，都在首页"
                    stage == OnboardingStage.ProcessingChoice -> "选择识别方式" to "云端识别更准，需要联网；本地识别在手机上完成"
                    coachmark != null -> coachmark.title to coachmark.detail
                    else -> "" to ""
                }
                Text(title, color = palette.textPrimary, fontSize = KaType.h2, fontWeight = FontWeight.SemiBold)
                Text(detail, color = palette.textSecondary, fontSize = KaType.body)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)) {
                    // The choice is reported before onNext, so the caller already has it when it
                    // moves past this stage.
                    if (stage == OnboardingStage.ProcessingChoice) {
                        OnboardingButton("本地") { onChooseCloud(false); onNext() }
                        OnboardingButton("云端") { onChooseCloud(true); onNext() }
                    } else {
                        // Only the final coachmark gets the done label; with three coachmarks,
                        // lastIndex is 2, so index 2 shows the done label and indices 0 and 1 show
                        // the next label. Welcome shows the start label, and every one of these
                        // buttons calls onNext.
                        val last = stage is OnboardingStage.Coachmark && stage.index == flow.coachmarks.lastIndex
                        OnboardingButton(if (stage == OnboardingStage.Welcome) "开始" else if (last) "知道了" else "下一步", onNext)
                    }
                }
            }
        }
    }
}

@Composable
private fun OnboardingButton(label: String, onClick: () -> Unit) {
    val palette = LocalPalette.current
    // clickable sits between background and padding, so the whole padded pill responds to taps.
    Text(
        label,
        Modifier
            .background(palette.primaryButtonFill, KaShape.Pill)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
        color = palette.accentOn,
        fontSize = KaType.body,
    )
}
