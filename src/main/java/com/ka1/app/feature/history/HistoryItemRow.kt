/*
 * Draws one history record as a pressable full-width row. On the left is a weighted text column: a
 * muted line with the record's language direction and local clock time, then the source and the
 * translation, each cut to two lines with an ellipsis. The caller's trailing content sits at the
 * right edge.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ka1.app.core.HistoryItem
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * One shared 24-hour hours-and-minutes formatter serves every row; for example, an `at` of 0 ms
 * shown in UTC reads 00:00.
 */
private val TimeOfDay = DateTimeFormatter.ofPattern("HH:mm")

/** One record: direction and time, then source over translation. */
@Composable
internal fun HistoryItemRow(item: HistoryItem, onClick: () -> Unit, trailing: @Composable () -> Unit) {
    val p = LocalPalette.current
    Row(
        Modifier.fillMaxWidth().pressable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighting the text column lets the unweighted trailing content be measured first and
        // keep its own size, while the texts wrap or ellipsize in the width that is left.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // `at` is read as epoch milliseconds in the device's current zone. That is the same
            // default zone groupHistoryByDay uses, so the time shown matches the day the record is
            // filed under.
            val time = Instant.ofEpochMilli(item.at).atZone(ZoneId.systemDefault()).format(TimeOfDay)
            Text("${item.displayedLanguageDirection} · $time", color = p.textMuted, fontSize = KaType.xs)
            Text(item.src, color = p.textPrimary, fontSize = KaType.body, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(item.dst, color = p.textSecondary, fontSize = KaType.sm, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        trailing()
    }
}
