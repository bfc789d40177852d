/*
 * Per-entry function that returns null for any date-to-items entry it is given.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem
import java.time.LocalDate

internal object HistoryDaysNullLambda : (Map.Entry<LocalDate, List<HistoryItem>>) -> Nothing? {
    override fun invoke(entry: Map.Entry<LocalDate, List<HistoryItem>>): Nothing? = null
}
