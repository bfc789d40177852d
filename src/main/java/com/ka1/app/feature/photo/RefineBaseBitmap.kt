package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** Gets the refine base bitmap; null on failure. */
internal suspend fun refineBaseBitmap(
    controller: DefaultPhotoTranslateController,
    request: PhotoRequest,
): Bitmap? = runCatching {
    // Failure yields null, so startErase returns without erasing.
    controller.pipeline.refineBase(request)
}.getOrNull()
