/*
 * Draws one favorite history item row. Tapping the row opens the item through onOpenItem, and the
 * trailing lambda passed to the row is empty.
 */
package com.ka1.app.feature.history

import androidx.compose.runtime.Composable
import com.ka1.app.core.HistoryItem

internal class FavoriteItemRowContent(
    private val item: HistoryItem,
    private val actions: HistoryOverlayActions,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HistoryItemRow(item, FavoritesOpenItem(actions, item)) {}
    }
}
