/*
 * Immutable snapshot of the camera preview flags, each of which starts false.
 */
package com.ka1.app.feature.photo

data class CameraPreviewState(
    val ready: Boolean = false,
    val capturing: Boolean = false,
    val torchEnabled: Boolean = false,
)
