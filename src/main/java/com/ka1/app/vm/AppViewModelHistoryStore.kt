/*
 * Saves listen entries as history items with a save time and puts them ahead of existing history.
 * It caps the list at 100 and persists it on the IO dispatcher before updating the in-memory
 * state. runCatching turns any failure into a failed Result.
 */
package com.ka1.app.vm

import com.ka1.app.core.HistoryItem
import com.ka1.app.feature.listen.ListenEntry
import com.ka1.app.feature.listen.ListenHistoryStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves non-empty listen entries to the front of the history, keeping at most 100 items.
 */
class AppViewModelHistoryStore(
    private val viewModel: AppViewModel,
) : ListenHistoryStore {
    override suspend fun save(entries: List<ListenEntry>): Result<Unit> = runCatching {
        // Entries blank on both sides are dropped, and if none remain the exception becomes the
        // failure Result.
        val items = entries.filterNot { it.source.isBlank() && it.translated.isBlank() }.takeIf { it.isNotEmpty() }
            ?.map { HistoryItem(it.from, it.to, it.source, it.translated, System.currentTimeMillis()) }
            ?: throw IllegalArgumentException("没有可保存的聆听内容")
        // Reversed, so the last entry comes first: entries A, B on 99 old items give B, A, then 98
        // old ones.
        val next = (items.asReversed() + viewModel.history.value).take(100)
        withContext(Dispatchers.IO) { viewModel.store.saveHistory(next) }
        // Set only after saving, so a failed save leaves the in-memory history as it was.
        viewModel.history.value = next
    }
}
