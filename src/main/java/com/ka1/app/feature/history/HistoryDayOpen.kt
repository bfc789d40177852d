/*
 * Click callback bound to one date-grouped entry. Invoking it passes only the entry's date to
 * onOpenDay.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem
import java.time.LocalDate

internal class HistoryDayOpen(
    private val onOpenDay: (LocalDate) -> Unit,
    private val entry: Map.Entry<LocalDate, List<HistoryItem>>,
) : () -> Unit {
    override fun invoke() = open()

    private fun open() {
        onOpenDay(entry.key)
    }
}
