/*
 * Compares rows by left edge alone, so rows sharing a left edge compare equal.
 */
package com.ka1.app.feature.photo

import java.util.Comparator

/** Ordena las filas de izquierda a derecha por el borde izquierdo de su caja. */
internal class FeaturesComparator : Comparator<PhotoLayoutRow> {
    override fun compare(a: PhotoLayoutRow, b: PhotoLayoutRow): Int = compareValues(a.rect.left, b.rect.left)
}
