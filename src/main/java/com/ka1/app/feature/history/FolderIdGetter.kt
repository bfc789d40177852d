/*
 * Maps a folder to its id string, for use as a key.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal object FolderIdGetter : (Folder) -> String {
    override fun invoke(folder: Folder): String = folder.id
}
