package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** 对当前位图执行变换：失败返回 null。 */
internal fun applyMutation(
    op: (Bitmap) -> Bitmap,
    current: Bitmap,
): Bitmap? = runCatching {
    // An exception thrown by op becomes null instead of propagating.
    op(current)
}.getOrNull()
