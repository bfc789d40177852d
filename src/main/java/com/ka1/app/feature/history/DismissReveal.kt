/*
 * Runs the reveal's dismiss under the motion policy, then calls onDismiss once that suspend call
 * returns.
 */
package com.ka1.app.feature.history

import com.ka1.app.ui.motion.MotionPolicy

internal suspend fun dismissReveal(
    revealState: HistoryRevealState,
    motionPolicy: MotionPolicy,
    actions: HistoryOverlayActions,
) {
    revealState.dismiss(motionPolicy)
    actions.onDismiss()
}
