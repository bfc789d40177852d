/*
 * Suspends inside a pointer-input scope until the pointer lifts or the gesture is cancelled.
 */
package com.ka1.app.feature.photo

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitLiftedInTime() {
    waitForUpOrCancellation()
}
