/*
 * Swipe callback bound to a folder and an item. Invoking it calls onRemoveFromFolder with the
 * folder's id and the item, which removes that item from that folder.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder
import com.ka1.app.core.HistoryItem

internal class FavoritesRemoveFromFolder(
    private val actions: HistoryOverlayActions,
    private val folder: Folder,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = remove()

    private fun remove() {
        actions.onRemoveFromFolder(folder.id, item)
    }
}
