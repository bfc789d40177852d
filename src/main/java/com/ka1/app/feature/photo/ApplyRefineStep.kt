package com.ka1.app.feature.photo

/** Applies a refine result through the crop rect. */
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
