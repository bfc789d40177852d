/*
 * Each compared index is looked up in rows, so an index outside rows throws, and equal left edges
 * compare equal.
 */
package com.ka1.app.feature.photo

import java.util.Comparator

/**
 * The order of a [PhotoDocumentKind.Grid] document: row indices ordered by the
 * left edge of their row's box.
 */
internal class GridEntriesComparator(private val rows: List<PhotoLayoutRow>) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(rows[a].rect.left, rows[b].rect.left)
}
