package com.ka1.app.feature.photo

import android.net.Uri

/**
 * One photo-reader request: the optional source image, its capture rotation, and the language
 * pair with the auto-detect flag.
 */
data class PhotoRequest(
    val requestId: Long,
    val sourceKey: String,
    val uri: Uri?,
    /** Rotation of the captured image, in degrees. */
    val captureRotationDegrees: Int,
    val sourceLanguage: String,
    val targetLanguage: String,
    val autoDetectSource: Boolean = true,
)
