/*
 * Payload preparation and the refineBlocks call both run on the IO dispatcher, while the unit
 * mapping in between runs on the caller's context.
 */
package com.ka1.app.feature.photo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Prepares the refine payload, then converts each block to per-mille coordinates within the crop and sends them to refine. */
internal suspend fun refine(
    snapshot: PhotoUiState,
    requestId: Long,
    controller: DefaultPhotoTranslateController,
    request: PhotoRequest,
    geometry: PhotoScanGeometry,
    from: String,
    to: String,
    refineToken: String,
) {
    val rects = snapshot.blocks.map { it.rect.toLayoutRect() }
    val payload = withContext(Dispatchers.IO) {
        preparePayload(controller, request, geometry, rects)
    }
    if (payload == null) {
        // A failed payload ends refine only if this request is still active, so a stale failure
        // cannot stop a newer run; nothing is sent either way.
        if (requestId == controller.activeRequestId) {
            controller.finishRefine(message = "图片准备失败，请重试")
        }
        return
    }
    // Each box is moved into the deskewed frame before being made relative to the crop; ids start
    // at 1, so block 0 becomes unit 1.
    val units = snapshot.blocks.mapIndexed { index, block ->
        val crop = PhotoRefinePolicy.intoCrop(
            PhotoRefinePolicy.intoDeskewedFrame(block.rect.toLayoutRect(), geometry),
            payload.crop,
        )
        PhotoRefineUnitPayload(id = index + 1, text = block.source, box = PhotoRefinePolicy.boxToPermille(crop))
    }
    withContext(Dispatchers.IO) {
        refineBlocks(
            payload, from, to, units, refineToken,
            requestId, controller, geometry,
        )
    }
}
