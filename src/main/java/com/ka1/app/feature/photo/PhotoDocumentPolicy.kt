package com.ka1.app.feature.photo

/**
 * The document the panel groups the blocks by, built from the assembled units. Entry rows index
 * the flat row list, which is also the block order (PhotoBlockAssembler makes one block a row).
 * Rows standing on one line form grid rows when most lines hold several; units that all open
 * with a list marker form a list; anything else is an article of headings and paragraphs.
 */
internal object PhotoDocumentPolicy {
    fun build(units: List<PhotoBlockAssembler.Unit>): PhotoDocument {
        val rows = units.flatMap { it.rows }
        // Rows sharing most of their height stand on one line.
        val lines = ArrayList<MutableList<Int>>()
        for (i in rows.indices) {
            lines.firstOrNull { PhotoLayoutPolicy.verticalOverlap(rows[it[0]].rect, rows[i].rect) > 0.5 }?.add(i)
                ?: lines.add(mutableListOf(i))
        }
        val columns = columnsOf(rows)
        val shared = lines.count { it.size > 1 }
        if (shared >= 2 && shared * 2 > lines.size) {
            return PhotoDocument(
                PhotoDocumentKind.Grid,
                columns,
                lines.map { PhotoDocEntry(PhotoDocEntryKind.GridRow, it.sortedWith(GridEntriesComparator(rows))) },
            )
        }
        if (units.size >= 2 && units.all { PhotoLayoutPolicy.startsWithListMarker(it.sourceText) }) {
            // A marker and its text may come apart on one line; lines without a marker continue
            // the item above.
            val items = ArrayList<PhotoDocEntry>()
            for (line in lines) {
                val cells = line.sortedWith(ListEntriesComparator(rows))
                val last = items.lastOrNull()
                if (last != null && !PhotoLayoutPolicy.startsWithListMarker(rows[cells[0]].text)) {
                    items[items.size - 1] = last.copy(rows = last.rows + cells)
                } else {
                    items += PhotoDocEntry(PhotoDocEntryKind.Item, cells)
                }
            }
            return PhotoDocument(PhotoDocumentKind.List, columns, items)
        }
        var next = 0
        val entries = units.map { u ->
            val kind = if (u.centered) PhotoDocEntryKind.Heading else PhotoDocEntryKind.Paragraph
            PhotoDocEntry(kind, List(u.rows.size) { next + it }).also { next += u.rows.size }
        }
        return PhotoDocument(PhotoDocumentKind.Article, columns, entries)
    }

    /** Side-by-side bands of rows: a row starting right of every row left of it opens a column. */
    private fun columnsOf(rows: List<PhotoLayoutRow>): Int {
        var columns = 0
        var right = Double.NEGATIVE_INFINITY
        for (row in rows.sortedWith(LeftEdgeComparator())) {
            if (row.rect.left >= right) columns++
            right = maxOf(right, row.rect.right)
        }
        return columns.coerceAtLeast(1)
    }
}
