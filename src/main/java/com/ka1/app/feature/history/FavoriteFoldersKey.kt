/*
 * Turns a per-folder key function into an index-based key by reading items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal class FavoriteFoldersKey(
    private val key: (Folder) -> Any?,
    private val items: List<Folder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
