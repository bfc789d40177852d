package com.ka1.app.feature.photo

/** 按裁剪框落地精修结果。 */
internal suspend fun applyRefineStep(
    controller: DefaultPhotoTranslateController,
    event: PhotoRefineEvent,
    payload: PhotoRefinePayload,
    geometry: PhotoScanGeometry,
    refineRequestId: Long,
) {
    // Only the payload's crop is forwarded along with the geometry.
    controller.applyRefine(event, payload.crop, geometry, refineRequestId)
}
