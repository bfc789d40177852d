/*
 * Draws the day at one index of a lazy list. Each entry pairs a date with that day's history
 * items. The row shows a calendar icon, the date's dayLabel() text and the number of items, and
 * tapping it opens that date.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.core.HistoryItem
import com.ka1.app.ui.theme.KaIcon
import java.time.LocalDate

internal class HistoryDaysContent(
    private val items: List<Map.Entry<LocalDate, List<HistoryItem>>>,
    private val onOpenDay: (LocalDate) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // A Map.Entry destructures into its key and value, so day is the date and itemsForDay is
        // that day's list.
        val (day, itemsForDay) = items[index]
        FolderLikeRow(
            icon = KaIcon.Calendar,
            title = day.dayLabel(),
            count = itemsForDay.size,
            onClick = HistoryDayOpen(onOpenDay, items[index]),
        )
    }
}
