/*
 * A suspend contract for persisting a list of listen entries that reports the outcome as a Result.
 */
package com.ka1.app.feature.listen

interface ListenHistoryStore {
    suspend fun save(entries: List<ListenEntry>): Result<Unit>
}
