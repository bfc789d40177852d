/*
 * Renders one dialogue turn as a lazy-list row. The translation is shown large, with the source
 * text beneath it. When there is no translation, only the displayed source text is shown.
 */
package com.ka1.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ka1.app.core.DialogueTurn
import com.ka1.app.ui.theme.KaPalette

/**
 * Reads items by index directly, so the index must lie within this list.
 */
internal class PipContentItem(private val items: List<DialogueTurn>, private val palette: KaPalette):@Composable (LazyItemScope, Int)->Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index:Int) {
        val turn = items[index]
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Example: a translation of " " is blank, so displayedSourceText is shown instead at
            // 20sp, up to three lines.
            Text(turn.translation.ifBlank { turn.displayedSourceText }, color = palette.text, fontSize = 20.sp, fontWeight = FontWeight.Medium, maxLines = 3)
            // Skipped when the translation is blank, so the source text is not added under the
            // fallback line.
            if (turn.translation.isNotBlank()) Text(turn.sourceText, Modifier.padding(top = 2.dp), color = palette.text3, fontSize = 13.sp, maxLines = 1)
        }
    }
}
