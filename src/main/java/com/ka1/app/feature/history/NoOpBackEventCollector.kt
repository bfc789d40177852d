/*
 * Collects back-gesture events and ignores each one, so collecting a flow consumes it with no
 * effect.
 */
package com.ka1.app.feature.history

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object NoOpBackEventCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
