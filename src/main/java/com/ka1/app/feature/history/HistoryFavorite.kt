/*
 * Click callback bound to one history item. Invoking it passes that item to onFavorite.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

internal class HistoryFavorite(
    private val onFavorite: (HistoryItem) -> Unit,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = favorite()

    private fun favorite() {
        onFavorite(item)
    }
}
