package com.ka1.app.feature.photo

/**
 * Geometry needed to map between the original page and its deskewed copy.
 */
data class PhotoScanGeometry(
    /** Skew angle; 0 skips all adaptation. */
    val skew: Double = 0.0,
    /** Rotation in quarter turns. */
    val quarterTurns: Int = 0,
    /** Deskewed image size. */
    val deskewedWidth: Double = 0.0,
    val deskewedHeight: Double = 0.0,
    /** Original image size. */
    val originalWidth: Double = 0.0,
    val originalHeight: Double = 0.0,
)
