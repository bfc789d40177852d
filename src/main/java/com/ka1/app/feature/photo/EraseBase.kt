package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** Erases the full-page base bitmap by the block masks; null on failure. */
internal fun eraseBase(
    base: Bitmap,
    masks: List<PhotoInpainter.Mask>,
): Bitmap? = runCatching {
    // A throw during erase becomes null rather than aborting the caller.
    PhotoInpaintBitmap.erase(base, masks)
}.getOrNull()
