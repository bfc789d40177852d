/*
 * Axis-aligned rect in Double coordinates with derived edges and centres, a bounding union, and
 * Float conversion.
 */
package com.ka1.app.feature.photo

data class PhotoLayoutRect(val left: Double, val top: Double, val width: Double, val height: Double) {
    val right get() = left + width
    val bottom get() = top + height
    val midX get() = left + width / 2
    val midY get() = top + height / 2

    /**
     * Smallest rect holding both: (0, 0, 0.1, 0.1) with (0.2, 0.05, 0.1, 0.1) gives (0, 0, 0.3,
     * 0.15).
     */
    fun union(other: PhotoLayoutRect) = PhotoLayoutRect(
        minOf(left, other.left),
        minOf(top, other.top),
        maxOf(right, other.right) - minOf(left, other.left),
        maxOf(bottom, other.bottom) - minOf(top, other.top),
    )

    fun toNormalized() = NormalizedPhotoRect(left.toFloat(), top.toFloat(), width.toFloat(), height.toFloat())
}
