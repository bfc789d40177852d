/*
 * Suspending wrapper that passes the bitmap to PhotoTesseract.pageSkew and returns its skew.
 */
package com.ka1.app.feature.photo

import android.graphics.Bitmap

internal suspend fun measurePageSkew(base: Bitmap): Double = PhotoTesseract.pageSkew(base)
