/*
 * Indices are looked up in rows at compare time, so every index must lie within rows.
 */
package com.ka1.app.feature.photo

import java.util.Comparator

/** A list's row indices, ordered by the left edge of their row's box. */
internal class ListEntriesComparator(private val rows: List<PhotoLayoutRow>) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(rows[a].rect.left, rows[b].rect.left)
}
