/*
 * Click callback bound to one folder. Invoking it passes the folder's id to onOpenFolder.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal class FavoritesOpenFolder(
    private val onOpenFolder: (String) -> Unit,
    private val folder: Folder,
) : () -> Unit {
    override fun invoke() = open()

    private fun open() {
        onOpenFolder(folder.id)
    }
}
