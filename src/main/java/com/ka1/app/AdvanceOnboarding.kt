package com.ka1.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import com.ka1.app.feature.onboarding.OnboardingFlow
import com.ka1.app.feature.onboarding.OnboardingStage
import com.ka1.app.feature.onboarding.OnboardingTarget
import com.ka1.app.vm.AppViewModel

/**
 * Moves the walk-through one stage on; past the last stage it is stored as finished and hidden.
 */
internal fun advanceOnboarding(
    flow: OnboardingFlow,
    targets: SnapshotStateMap<OnboardingTarget, Rect>,
    stage: MutableState<OnboardingStage?>,
    vm: AppViewModel,
) {
    val next = flow.next(stage.value ?: return)
    if (next == OnboardingStage.Complete) {
        flow.finish()
        targets.clear()
        stage.value = null
    } else {
        stage.value = next
    }
}
