package com.ka1.app.feature.photo

/**
 * Reports whether a capture's generation number equals the current generation.
 */
internal fun isCurrentCameraCapture(captureGeneration: Long, currentGeneration: Long): Boolean =
    captureGeneration == currentGeneration
