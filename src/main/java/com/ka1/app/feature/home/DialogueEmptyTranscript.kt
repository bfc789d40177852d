/*
 * Shows the dialogue pane's centred empty state: two fixed prompt lines and, below them, the local
 * engine status text when there is any.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** The dialogue pane before the first turn: how to start, and the local engine's status if any. */
@Composable
internal fun DialogueEmptyTranscript(localStatus: String) {
    val p = LocalPalette.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 72.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("点击麦克风，开始双语对话", color = p.textSecondary, fontSize = KaType.h3, textAlign = TextAlign.Center)
        Text("两种语言都能说，自动识别并互译", color = p.textMuted, fontSize = KaType.sm, textAlign = TextAlign.Center)
        // A blank status draws nothing, so callers pass an empty or blank string when there is no
        // status to show.
        if (localStatus.isNotBlank()) {
            Text(localStatus, color = p.textMuted, fontSize = KaType.sm, textAlign = TextAlign.Center)
        }
    }
}
