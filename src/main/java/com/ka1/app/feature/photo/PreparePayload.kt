package com.ka1.app.feature.photo

/** Prepares the refine payload; null on failure. */
internal suspend fun preparePayload(
    controller: DefaultPhotoTranslateController,
    request: PhotoRequest,
    geometry: PhotoScanGeometry,
    rects: List<PhotoLayoutRect>,
): PhotoRefinePayload? = runCatching {
    // Any failure while preparing becomes null, which refine reports to the user.
    controller.pipeline.prepareRefine(request, geometry, rects)
}.getOrNull()
