/*
 * Draws one transcript row in a lazy list, looking it up by index and optionally animating its
 * appearance, placement and removal. Playback is offered only for rows that are not current.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.ui.theme.KaMotion

@Composable
internal fun LazyItemScope.TranscriptItemContent(
    index: Int,
    items: List<TranscriptRowModel>,
    animated: Boolean,
    nativeLanguage: Lang,
    onPlay: (DialogueTurn) -> Unit,
) {
    // The index must be within items, or the lookup throws IndexOutOfBoundsException.
    val item = items[index]
    Box(
        modifier = if (animated) {
            Modifier.animateItem(
                fadeInSpec = KaMotion.standard(),
                placementSpec = KaMotion.standard(),
                fadeOutSpec = KaMotion.standard(),
            )
        } else {
            Modifier
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // The current row gets a null onPlay and so has no play action; every other row replays
        // its own turn through onPlay.
        DialogueTranscriptRow(
            turn = item.turn,
            isCurrent = item.current,
            nativeLanguage = nativeLanguage,
            onPlay = if (item.current) null else ({ onPlay(item.turn) }),
        )
    }
}
