/*
 * Suspending entry point that forwards bytes straight to decodeFeedbackImage, with no dispatcher
 * switch.
 */
package com.ka1.app.feature.feedback

import android.graphics.Bitmap

internal suspend fun decodeFeedbackImageAsync(bytes: ByteArray): Bitmap? = decodeFeedbackImage(bytes)
