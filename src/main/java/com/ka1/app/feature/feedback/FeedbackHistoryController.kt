/*
 * Holds the feedback history as an observable state flow that refresh fills from the repository
 * and insert extends with locally created records. Both paths re-sort through newestFirstFeedback,
 * and refresh keeps records inserted while its fetch was suspended.
 */
package com.ka1.app.feature.feedback

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class FeedbackHistoryController(private val repository: FeedbackHistoryRepository) {
    private val mutableState = MutableStateFlow(FeedbackHistoryState())
    val state: StateFlow<FeedbackHistoryState> = mutableState.asStateFlow()

    suspend fun refresh() {
        // The loading flag drops a second refresh while one is in flight; insert does not check
        // it.
        if (mutableState.value.loading) return
        mutableState.value = mutableState.value.copy(loading = true, error = null)
        val before = mutableState.value.records
        mutableState.value = runCatching {
            val fetched = repository.mine()
            // The state is read after the fetch, and records inserted meanwhile stay unless listed.
            val inserted = mutableState.value.records.filter { it !in before && fetched.none { f -> f.id == it.id } }
            mutableState.value.copy(loading = false, records = newestFirstFeedback(fetched + inserted), error = null)
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            mutableState.value.copy(
                loading = false,
                error = error.message?.takeIf { it.isNotBlank() } ?: "反馈记录加载失败",
            )
        }
    }

    fun insert(record: FeedbackRecord) {
        if (record.id.isBlank() || mutableState.value.records.any { it.id == record.id }) return
        mutableState.value = mutableState.value.copy(
            records = newestFirstFeedback(mutableState.value.records + record),
        )
    }
}
