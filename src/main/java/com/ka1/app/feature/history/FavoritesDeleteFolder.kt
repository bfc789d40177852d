/*
 * Click callback bound to one folder. Invoking it calls onDeleteFolder with that folder's id.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal class FavoritesDeleteFolder(
    private val actions: HistoryOverlayActions,
    private val folder: Folder,
) : () -> Unit {
    override fun invoke() = delete()

    private fun delete() {
        actions.onDeleteFolder(folder.id)
    }
}
