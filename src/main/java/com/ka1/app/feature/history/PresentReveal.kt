/*
 * Runs the reveal's present step under the given motion policy.
 */
package com.ka1.app.feature.history

import com.ka1.app.ui.motion.MotionPolicy

internal suspend fun presentReveal(
    revealState: HistoryRevealState,
    motionPolicy: MotionPolicy,
) {
    revealState.present(motionPolicy)
}
