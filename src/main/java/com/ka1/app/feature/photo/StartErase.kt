package com.ka1.app.feature.photo

import com.ka1.app.core.KaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gets the base bitmap, erases the text on the whole page and hands the result to the controller. Without
 * a base it returns at once; requestId is checked when the base arrives and after erasing, and a stale
 * bitmap is recycled on the spot.
 */
internal suspend fun startErase(
    requestId: Long,
    controller: DefaultPhotoTranslateController,
    masks: List<PhotoInpainter.Mask>,
    request: PhotoRequest,
) {
    val base = withContext(Dispatchers.IO) {
        refineBaseBitmap(controller, request)
    } ?: return
    // The stale base is recycled here because it has not been stored anywhere yet.
    if (requestId != controller.activeRequestId) {
        base.recycle()
        return
    }
    // Stored before erasing, so the later stale check recycles only the erased bitmap.
    controller.refineBase = base
    val t0 = System.currentTimeMillis()
    val erased = withContext(Dispatchers.Default) {
        eraseBase(base, masks)
    }
    if (requestId != controller.activeRequestId) {
        erased?.recycle()
        return
    }
    KaLog.log("拍照精准 · 整页擦除 ${masks.size} 块 ${System.currentTimeMillis() - t0}ms ${erased != null}")
    // This is null when erasing failed; it is stored either way.
    controller.pendingErased = erased
    controller.applyErasedIfReady()
}
