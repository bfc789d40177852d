/*
 * Per-folder function that returns null for any folder it is given.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal object FavoriteFoldersNullLambda : (Folder) -> Nothing? {
    override fun invoke(folder: Folder): Nothing? = null
}
