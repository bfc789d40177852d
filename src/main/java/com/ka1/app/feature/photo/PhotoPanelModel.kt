/*
 * Builds the result panel's view data from a UI state. It resolves document row indices to OCR
 * blocks, derives a kind label that includes the column count, and falls back to one paragraph
 * entry per block when the document has no entries.
 */
package com.ka1.app.feature.photo

class PhotoPanelModel(state: PhotoUiState) {
    /**
     * When ids repeat, the later block replaces the earlier one in this lookup.
     */
    private val byId = state.blocks.associateBy(OcrBlock::id)
    private val ids = state.documentBlockIds
    private val document = state.document

    val extras: List<OcrBlock> = state.extraBlockIds.mapNotNull(byId::get)
    val isArticleLike: Boolean = document == null ||
        document.kind == PhotoDocumentKind.Article ||
        document.kind == PhotoDocumentKind.Mixed
    val kindLabel: String? = document?.let { doc ->
        val base = when (doc.kind) {
            PhotoDocumentKind.Article -> "文章"
            PhotoDocumentKind.List -> "条目"
            PhotoDocumentKind.KeyValue -> "键值表"
            PhotoDocumentKind.Ingredients -> "配料表"
            PhotoDocumentKind.Sign -> "短语"
            PhotoDocumentKind.Grid -> "表格"
            PhotoDocumentKind.Chat -> "对话"
            PhotoDocumentKind.Mixed -> null
        }
        when {
            // Mixed documents show only the column count, such as "3 栏" for three columns, and get
            // no label with one column.
            base == null && doc.columns > 1 -> "${doc.columns} 栏"
            base == null -> null
            doc.columns > 1 -> "$base · ${doc.columns} 栏"
            else -> base
        }
    }
    val entries: List<PhotoPanelEntryModel> = if (document != null && document.entries.isNotEmpty()) {
        document.entries.mapNotNull { entry ->
            PhotoPanelEntryModel(
                kind = entry.kind,
                main = blocks(entry.rows),
                meta = blocks(entry.meta),
                desc = blocks(entry.desc),
            ).takeIf { it.main.isNotEmpty() || it.meta.isNotEmpty() }
        }
    } else {
        state.blocks.map { block ->
            PhotoPanelEntryModel(kind = PhotoDocEntryKind.Paragraph, main = listOf(block))
        }
    }

    /**
     * Rows index into documentBlockIds, and out-of-range rows or unknown ids are skipped.
     */
    private fun blocks(rows: List<Int>): List<OcrBlock> =
        rows.mapNotNull { row -> ids.getOrNull(row)?.let(byId::get) }
}
