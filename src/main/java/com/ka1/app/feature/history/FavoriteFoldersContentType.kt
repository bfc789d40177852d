/*
 * Turns a per-folder contentType lambda into the index-based form a lazy list asks for, by looking
 * up items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder

internal class FavoriteFoldersContentType(
    private val contentType: (Folder) -> Any?,
    private val items: List<Folder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
