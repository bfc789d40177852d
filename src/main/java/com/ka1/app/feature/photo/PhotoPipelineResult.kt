/*
 * Holds what PhotoPipeline.process returns: recognized blocks and image size, plus optional
 * document, geometry, language codes and grayscale image.
 */
package com.ka1.app.feature.photo

data class PhotoPipelineResult(
    val blocks: List<OcrBlock>,
    val imageSize: PhotoSize,
    val detectedSourceLanguage: String,
    val document: PhotoDocument? = null,
    val geometry: PhotoScanGeometry = PhotoScanGeometry(),
    val sourceLanguage: String = "",
    val targetLanguage: String = "",
    val gray: PhotoGrayImage? = null,
)
