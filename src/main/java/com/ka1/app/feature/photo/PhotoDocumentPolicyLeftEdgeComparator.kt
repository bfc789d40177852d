/*
 * Compares rows by left edge alone, so rows sharing a left edge compare equal.
 */
package com.ka1.app.feature.photo

import java.util.Comparator

/** Orders rows from left to right by the left edge of their box. */
internal class LeftEdgeComparator : Comparator<PhotoLayoutRow> {
    override fun compare(a: PhotoLayoutRow, b: PhotoLayoutRow): Int = compareValues(a.rect.left, b.rect.left)
}
