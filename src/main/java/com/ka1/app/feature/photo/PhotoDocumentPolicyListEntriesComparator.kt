/*
 * Indices are looked up in rows at compare time, so every index must lie within rows.
 */
package com.ka1.app.feature.photo

import java.util.Comparator

/** Índices de fila de una lista, ordenados por el borde izquierdo de la caja de su fila. */
internal class ListEntriesComparator(private val rows: List<PhotoLayoutRow>) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(rows[a].rect.left, rows[b].rect.left)
}
