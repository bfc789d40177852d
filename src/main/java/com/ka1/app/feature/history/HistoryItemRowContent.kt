/*
 * Draws one plain history item row. Tapping the row opens the item through onOpenItem, and the
 * trailing lambda is empty.
 */
package com.ka1.app.feature.history

import androidx.compose.runtime.Composable
import com.ka1.app.core.HistoryItem

internal class HistoryItemRowContent(
    private val item: HistoryItem,
    private val actions: HistoryOverlayActions,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HistoryItemRow(item, HistoryOpenItem(actions, item)) {}
    }
}
