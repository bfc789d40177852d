package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** The hub of the mode shell: an image taken or picked is handed to it to process. */
interface PhotoPipeline {
    /**
     * The only member implementations must supply; refineBase and prepareRefine default to null.
     */
    suspend fun process(request: PhotoRequest): PhotoPipelineResult

    /** The base image for "AI 翻译" (AI translation); null by default. */
    suspend fun refineBase(request: PhotoRequest): Bitmap? = null

    /** Prepares the refine slice; null by default. */
    suspend fun prepareRefine(
        request: PhotoRequest,
        geometry: PhotoScanGeometry,
        rows: List<PhotoLayoutRect>,
    ): PhotoRefinePayload? = null
}
