package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** Applies a transform to the current bitmap; null on failure. */
internal fun applyMutation(
    op: (Bitmap) -> Bitmap,
    current: Bitmap,
): Bitmap? = runCatching {
    // An exception thrown by op becomes null instead of propagating.
    op(current)
}.getOrNull()
