/*
 * Turns a key function that works on date-to-items entries into an index-based key by reading
 * items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem
import java.time.LocalDate

internal class HistoryDaysKey(
    private val key: (Map.Entry<LocalDate, List<HistoryItem>>) -> Any?,
    private val items: List<Map.Entry<LocalDate, List<HistoryItem>>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
