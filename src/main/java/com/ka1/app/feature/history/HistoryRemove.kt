/*
 * Swipe callback bound to one history item. Invoking it passes the item to onRemoveHistory.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal class HistoryRemove(
    private val actions: HistoryOverlayActions,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = remove()

    private fun remove() {
        actions.onRemoveHistory(item)
    }
}
