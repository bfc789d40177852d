/*
 * Dismisses the history reveal under the given motion policy, then resets the app overlay to None.
 */
package com.ka1.app

import androidx.compose.runtime.MutableState

import com.ka1.app.feature.history.HistoryRevealState
import com.ka1.app.navigation.AppOverlay
import com.ka1.app.ui.motion.MotionPolicy

internal suspend fun dismissHistoryReveal(historyReveal: HistoryRevealState, motion: MotionPolicy, appOverlay: MutableState<AppOverlay>) {
    historyReveal.dismiss(motion)
    // Set only after dismiss returns.
    appOverlay.value = AppOverlay.None
}
