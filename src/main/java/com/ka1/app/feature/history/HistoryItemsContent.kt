/*
 * Draws the history item at one index of a lazy list. Swiping offers "删除", which removes the entry
 * through onRemoveHistory, and "收藏", which passes the item to onFavorite. Tapping the row opens
 * the item.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.core.HistoryItem

internal class HistoryItemsContent(
    private val items: List<HistoryItem>,
    private val actions: HistoryOverlayActions,
    private val onFavorite: (HistoryItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The primary action comes first, and the second action and its label are passed by
        // position after it.
        SwipeActionsRow(
            onPrimary = HistoryRemove(actions, item),
            "删除",
            HistoryFavorite(onFavorite, item),
            "收藏",
            content = { HistoryItemRowContent(item, actions)() },
        )
    }
}
