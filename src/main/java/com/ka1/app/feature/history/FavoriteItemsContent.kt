/*
 * Draws the item at one index of a favorite folder for a lazy list. Swiping offers a "移出" action
 * that calls onRemoveFromFolder with this folder's id and the item. Tapping the row opens the
 * item.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.core.Folder
import com.ka1.app.core.HistoryItem

internal class FavoriteItemsContent(
    private val items: List<HistoryItem>,
    private val actions: HistoryOverlayActions,
    private val folder: Folder,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's count has to match items.size.
        val item = items[index]
        SwipeActionsRow(
            onPrimary = FavoritesRemoveFromFolder(actions, folder, item),
            "移出",
            content = { FavoriteItemRowContent(item, actions)() },
        )
    }
}
