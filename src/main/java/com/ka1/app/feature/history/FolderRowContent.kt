/*
 * Draws a folder as a row with a folder icon, the folder's name and its item count. Tapping the
 * row passes the folder's id to onOpenFolder.
 */
package com.ka1.app.feature.history

import androidx.compose.runtime.Composable
import com.ka1.app.core.Folder
import com.ka1.app.ui.theme.KaIcon

internal class FolderRowContent(
    private val folder: Folder,
    private val onOpenFolder: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FolderLikeRow(
            icon = KaIcon.Folder,
            title = folder.name,
            count = folder.items.size,
            onClick = FavoritesOpenFolder(onOpenFolder, folder),
        )
    }
}
