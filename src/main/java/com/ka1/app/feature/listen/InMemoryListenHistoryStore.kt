/*
 * Keeps saved sessions in memory, rejecting any entry list whose plain-text rendering is blank, so
 * empty sessions are never stored.
 */
package com.ka1.app.feature.listen

class InMemoryListenHistoryStore : ListenHistoryStore {
    private val savedSessionsStore = mutableListOf<List<ListenEntry>>()
    val savedSessions: List<List<ListenEntry>> get() = savedSessionsStore

    override suspend fun save(entries: List<ListenEntry>): Result<Unit> = runCatching {
        require(ListenExporter.toPlainText(entries).isNotBlank()) { "没有可保存的聆听内容" }
        savedSessionsStore += entries
    }
}
