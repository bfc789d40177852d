/*
 * Adds the dialogue transcript to a caller's lazy list. With no rows and no live turn, only the
 * empty state is added. Otherwise the list gets an optional status line, one item per transcript
 * row and, when there are any, a row of quick-action pills.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable

/**
 * The dialogue transcript as lazy-list content: the empty state until a turn or a live preview
 * exists, else the local status line, the rows (the live one last) and the quick actions.
 */
internal fun dialogueHomePaneContent(
    items: List<TranscriptRowModel>,
    status: String,
    turn: DialogueTurn?,
    rows: List<DialogueQuickActionRow>,
    animated: Boolean,
    nativeLanguage: Lang,
    onPlay: (DialogueTurn) -> Unit,
    lazyListScope: LazyListScope,
) = with(lazyListScope) {
    // The early return skips everything else. In the empty state, the status appears inside the
    // empty item instead of as its own line.
    if (items.isEmpty() && turn == null) {
        item(key = "empty") { DialogueEmptyTranscriptItem(localStatus = status) }
        return@with
    }
    if (status.isNotBlank()) item(key = "status") { LocalStatusItem(localStatus = status) }
    // The "live" and "turn" content types let the lazy list reuse compositions only between rows
    // of the same kind.
    items(
        count = items.size,
        key = TranscriptItemKeyLambda({ it.key }, items),
        contentType = TranscriptContentTypeLambda({ if (it.current) "live" else "turn" }, items),
    ) { index -> TranscriptItemContent(index, items, animated, nativeLanguage, onPlay) }
    // Each pill is a label that runs its own onClick when pressed. The whole row is left out when
    // there are no actions.
    if (rows.isNotEmpty()) {
        item(key = "actions") {
            val p = LocalPalette.current
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rows.forEach { row ->
                    Text(
                        row.label,
                        Modifier.background(p.pillSurface, KaShape.Pill).pressable(shape = KaShape.Pill, onClick = row.onClick)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = p.textSecondary,
                        fontSize = KaType.sm,
                    )
                }
            }
        }
    }
}
