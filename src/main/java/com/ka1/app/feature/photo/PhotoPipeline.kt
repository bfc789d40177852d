package com.ka1.app.feature.photo

import android.graphics.Bitmap

/** 模式外壳的枢纽：拍/选取后把一张图交给它处理。 */
interface PhotoPipeline {
    /**
     * The only member implementations must supply; refineBase and prepareRefine default to null.
     */
    suspend fun process(request: PhotoRequest): PhotoPipelineResult

    /** 「AI 翻译」基底图；默认返回 null。 */
    suspend fun refineBase(request: PhotoRequest): Bitmap? = null

    /** 准备精修切片；默认返回 null。 */
    suspend fun prepareRefine(
        request: PhotoRequest,
        geometry: PhotoScanGeometry,
        rows: List<PhotoLayoutRect>,
    ): PhotoRefinePayload? = null
}
