package com.ka1.app.feature.photo

/**
 * Geometry of a cover layout (uniform scale, centered, overflow cropped): scale, drawn size and origin.
 */
data class PhotoCoverGeometry(
    val scale: Float,
    val drawnSize: PhotoSize,
    val originX: Float,
    val originY: Float
)
