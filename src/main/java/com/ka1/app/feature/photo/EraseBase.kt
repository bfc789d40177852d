package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** 按块遮罩擦除整页基准位图；失败返回 null。 */
internal fun eraseBase(
    base: Bitmap,
    masks: List<PhotoInpainter.Mask>,
): Bitmap? = runCatching {
    // A throw during erase becomes null rather than aborting the caller.
    PhotoInpaintBitmap.erase(base, masks)
}.getOrNull()
