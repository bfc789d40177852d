/*
 * Runs cylinder detection on a background dispatcher and, only if this request is still the active
 * one, logs the shape, stores the cylinder in controller state (null means flat) and, for relaxed
 * runs, tells the user the outcome.
 */
package com.ka1.app.feature.photo

import com.ka1.app.core.KaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun detectSurface(
    requestId: Long,
    controller: DefaultPhotoTranslateController,
    relaxed: Boolean,
    image: PhotoGrayImage,
    rect: PhotoLayoutRect,
) {
    val t0 = System.currentTimeMillis()
    val cylinder = withContext(Dispatchers.Default) {
        detectCylinder(image, rect, relaxed)
    }
    // A newer request may have started during detection, and this stale result must not overwrite
    // its state.
    if (requestId != controller.activeRequestId) return
    val note = if (relaxed) "（手动宽松）" else ""
    val shape = cylinder?.let { "圆柱 cx %.3f r %.3f".format(it.cx, it.r) } ?: "平面"
    KaLog.log("拍照 · 曲面判定$note $shape ${System.currentTimeMillis() - t0}ms")
    controller.mutableState.value = controller.mutableState.value.copy(cylinder = cylinder)
    if (relaxed) {
        controller.notify(if (cylinder == null) "没找到曲面轮廓，按平面处理" else "已按曲面处理")
    }
}
