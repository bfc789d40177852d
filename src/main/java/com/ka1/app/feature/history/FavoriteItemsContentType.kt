/*
 * Turns a per-item contentType lambda into the index-based form a lazy list uses, by looking up
 * items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal class FavoriteItemsContentType(
    private val contentType: (HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
