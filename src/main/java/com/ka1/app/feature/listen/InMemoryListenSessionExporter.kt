/*
 * Renders entries as plain text, keeps the last non-blank text for inspection, and returns a fixed
 * content URI instead of writing any file.
 */
package com.ka1.app.feature.listen

import android.net.Uri

class InMemoryListenSessionExporter : ListenSessionExporter {
    var lastText: String? = null
        private set

    override suspend fun export(entries: List<ListenEntry>): Result<Uri> = runCatching {
        val text = ListenExporter.toPlainText(entries)
        require(text.isNotBlank()) { "没有可导出的聆听内容" }
        lastText = text
        Uri.parse("content://com.ka1.app.listen.memory/session.txt")
    }
}
