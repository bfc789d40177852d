/*
 * Turns a contentType lambda that works on date-to-items entries into the index-based form by
 * looking up items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem
import java.time.LocalDate

internal class HistoryDaysContentType(
    private val contentType: (Map.Entry<LocalDate, List<HistoryItem>>) -> Any?,
    private val items: List<Map.Entry<LocalDate, List<HistoryItem>>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
