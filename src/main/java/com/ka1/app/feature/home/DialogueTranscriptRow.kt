package com.ka1.app.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import com.ka1.app.ui.theme.withHue

/**
 * One turn: who spoke, what was said and its translation. The live turn is drawn muted and has no
 * play control; a settled one plays its translation.
 */
@Composable
internal fun DialogueTranscriptRow(
    turn: DialogueTurn,
    isCurrent: Boolean,
    nativeLanguage: Lang,
    onPlay: (() -> Unit)?,
) {
    val p = LocalPalette.current
    val attribution = dialogueTranscriptAttribution(turn, nativeLanguage)
    // Colour 0 (recognition notes) is muted; speakers 1..5 step round the hue circle from the accent.
    val tint = if (attribution.colorIndex == 0) p.textMuted else p.accent.withHue(225f + 67f * (attribution.colorIndex - 1))
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(attribution.label, color = tint, fontSize = KaType.xs)
        Text(turn.sourceText, color = if (isCurrent) p.textSecondary else p.textPrimary, fontSize = KaType.body)
        // The live turn shows only the draft its stream carries; a settled turn its translation.
        val translation = if (isCurrent) dialogueTranslatingDraft(turn) else turn.translation
        if (translation.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    translation,
                    Modifier.weight(1f),
                    color = if (isCurrent) p.textMuted else p.accent,
                    fontSize = KaType.h3,
                )
                if (onPlay != null) {
                    // The touch target reaches past the smaller surface it shows, without growing the row.
                    Box(Modifier.padding(start = 8.dp).size(Playback.visibleSurfaceDp.dp)) {
                        Box(
                            Modifier.wrapContentSize(Alignment.TopStart, unbounded = true)
                                .offset(((Playback.visibleSurfaceDp - Playback.touchTargetDp) / 2).dp, Playback.touchTopOffsetDp.dp)
                                .size(Playback.touchTargetDp.dp)
                                .pressable(feedback = PressFeedback.Circular, onClick = onPlay),
                            contentAlignment = Alignment.Center,
                        ) { Icon(KaIcon.Speaker.imageVector, "播放译文", Modifier.size(Playback.visibleSurfaceDp.dp).padding(6.dp), tint = p.textMuted) }
                    }
                }
            }
        }
    }
}

/** A 32dp play surface inside a 48dp touch target centred on it. */
private val Playback = DialogueTranscriptPlaybackLayoutPolicy(
    touchTargetDp = HomeVisualPolicy.MinimumTouchDp,
    visibleSurfaceDp = 32,
    touchTopOffsetDp = (32 - HomeVisualPolicy.MinimumTouchDp) / 2,
    visibleSurfaceTopOffsetDp = 0,
)
