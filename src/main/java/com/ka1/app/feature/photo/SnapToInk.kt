package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** Snaps to the ink; any failure gives null. */
internal fun snapToInk(
    bitmap: Bitmap,
    rect: PhotoLayoutRect,
    geometry: PhotoScanGeometry,
): PhotoLayoutRect? = runCatching {
    // Skew is converted from radians to degrees. Any throw while snapping yields null.
    PhotoInpaintBitmap.snapToInk(bitmap, rect, Math.toDegrees(geometry.skew))
}.getOrNull()
