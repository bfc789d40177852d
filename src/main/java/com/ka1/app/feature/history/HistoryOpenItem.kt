/*
 * Click callback bound to one history item. Invoking it hands that item to onOpenItem.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal class HistoryOpenItem(
    private val actions: HistoryOverlayActions,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = open()

    private fun open() {
        actions.onOpenItem(item)
    }
}
