/*
 * Renders one transcript entry as a rounded card: the source paragraphs unless the entry is
 * collapsed, then the translated paragraphs, then a row of controls. ListenEntryRow picks a base
 * text size with listenFontSize and turns each text into paragraphs of styled runs through
 * listenParagraphs. It hands those paragraphs to ListenParagraphs, which emits one Text per
 * non-empty paragraph straight into the card's Column. The control row only forwards taps to the
 * caller's callbacks, because the collapsed state, the speaking state and copying are all held
 * outside this code.
 */
package com.ka1.app.feature.listen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/**
 * One listen paragraph block: the source text with the live partial in the muted colour, then
 * its translation. Collapsing hides the source and keeps the translation.
 */
@Composable
fun ListenEntryRow(
    entry: ListenEntry,
    fontScale: ListenFontScale,
    partial: String,
    isSpeaking: Boolean,
    onToggleCollapsed: () -> Unit,
    onCopy: () -> Unit,
    onSpeak: () -> Unit,
) {
    val palette = LocalPalette.current
    // Base size for the translation; the source is drawn at 85% of it, so the Standard step gives
    // 18sp translation text and 15.3sp source text.
    val size = listenFontSize(fontScale)
    // Padding placed before the background is the gap between cards, and padding placed after it
    // is the space inside the tile.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .background(palette.cardSurface, KaShape.Tile)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (!entry.collapsed) {
            // The Texts emitted by ListenParagraphs become direct children of this Column, so
            // spacedBy puts 8dp between paragraphs as well as between the source block and the
            // translation block.
            ListenParagraphs(listenParagraphs(entry.source, partial), size * 0.85f, palette.textSecondary, palette.textMuted)
        }
        if (entry.translated.isNotBlank()) {
            ListenParagraphs(listenParagraphs(entry.translated), size, palette.textPrimary, palette.textMuted)
        }
        // Only entries that have source text get the control row, so a translation-only entry
        // shows no toggle, copy or speak control.
        if (entry.source.isNotBlank()) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(
                    if (entry.collapsed) "展开原文" else "收起原文",
                    Modifier.pressable(feedback = PressFeedback.None, onClick = onToggleCollapsed),
                    color = palette.textMuted,
                    fontSize = KaType.xs,
                )
                ListenRowIcon(KaIcon.Copy, "复制", palette.textMuted, onCopy)
                // One callback both starts and stops reading aloud; only the label and the accent
                // tint tell the two states apart.
                ListenRowIcon(KaIcon.Speaker, if (isSpeaking) "停止朗读" else "朗读", if (isSpeaking) palette.accent else palette.textMuted, onSpeak)
            }
        }
    }
}

@Composable
private fun ListenParagraphs(paragraphs: List<List<ListenTextRun>>, size: TextUnit, color: Color, mutedColor: Color) {
    for (runs in paragraphs) {
        // An empty paragraph is skipped so that it adds no blank Text and no extra 8dp gap to the
        // card.
        if (runs.isEmpty()) continue
        // Line height is 1.4 times the text size, so 18sp text gets 25.2sp lines.
        Text(
            buildAnnotatedString {
                // Each run gets its own span colour inside a single paragraph, so muted and normal
                // runs can share one line.
                for (run in runs) withStyle(SpanStyle(color = if (run.muted) mutedColor else color)) { append(run.text) }
            },
            fontSize = size,
            lineHeight = size * 1.4f,
        )
    }
}

@Composable
private fun ListenRowIcon(icon: KaIcon, label: String, tint: Color, onClick: () -> Unit) {
    Icon(icon.imageVector, label, Modifier.size(18.dp).pressable(feedback = PressFeedback.Circular, onClick = onClick), tint = tint)
}

/** Transcript text size for each font step. */
private fun listenFontSize(scale: ListenFontScale): TextUnit = when (scale) {
    ListenFontScale.Small -> 15.sp
    ListenFontScale.Standard -> 18.sp
    ListenFontScale.Large -> 22.sp
    ListenFontScale.ExtraLarge -> 27.sp
}
