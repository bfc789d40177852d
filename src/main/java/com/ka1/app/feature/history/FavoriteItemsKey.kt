/*
 * Turns a per-item key function into an index-based key that a lazy list can call, by reading
 * items[index].
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal class FavoriteItemsKey(
    private val key: (HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
