/*
 * Draws the row at one index of the favorite-folder list in a lazy list. Swiping the row offers a
 * "删除" action that deletes the folder by id. Tapping the row opens the folder through
 * onOpenFolder.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.core.Folder

internal class FavoriteFoldersContent(
    private val items: List<Folder>,
    private val actions: HistoryOverlayActions,
    private val onOpenFolder: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // This throws if index falls outside items, so the lazy list's count must equal
        // items.size.
        val folder = items[index]
        SwipeActionsRow(
            onPrimary = FavoritesDeleteFolder(actions, folder),
            "删除",
            content = { FolderRowContent(folder, onOpenFolder)() },
        )
    }
}
