/*
 * Display state of one feedback image: still loading, failed, or decoded into a bitmap.
 */
package com.ka1.app.feature.feedback

import android.graphics.Bitmap

internal sealed interface FeedbackImageState {
    data object Loading : FeedbackImageState
    data object Failed : FeedbackImageState
    data class Loaded(val bitmap: Bitmap) : FeedbackImageState
}
