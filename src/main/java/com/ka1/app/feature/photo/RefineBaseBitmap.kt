package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** 取精修基准位图；失败返回 null。 */
internal suspend fun refineBaseBitmap(
    controller: DefaultPhotoTranslateController,
    request: PhotoRequest,
): Bitmap? = runCatching {
    // Failure yields null, so startErase returns without erasing.
    controller.pipeline.refineBase(request)
}.getOrNull()
