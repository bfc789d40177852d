package com.ka1.app.feature.history

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

// Shrinks the reveal towards half as the back gesture progresses.
internal class RevealProgressCollector(
    private val revealState: HistoryRevealState,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        val p = value.progress
        // Worked numbers: progress 0 gives 1, progress 0.4 gives 0.8, and progress 1 gives 0.5.
        revealState.snapTo(1f - p * 0.5f)
    }
}
