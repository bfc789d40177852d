/*
 * Per-item function that returns null for any history item it is given.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal object HistoryItemsNullLambda : (HistoryItem) -> Nothing? {
    override fun invoke(item: HistoryItem): Nothing? = null
}
