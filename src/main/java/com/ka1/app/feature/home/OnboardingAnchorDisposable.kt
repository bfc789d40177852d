/*
 * Clears an onboarding target's reported bounds when its disposable effect leaves the composition.
 */
package com.ka1.app.feature.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import com.ka1.app.feature.onboarding.OnboardingTarget

internal class OnboardingAnchorDisposable(
    private val latestReport: State<(OnboardingTarget, Rect?) -> Unit>,
    private val target: OnboardingTarget,
) : DisposableEffectResult {
    override fun dispose() {
        // The State is read at dispose time, so the newest report callback receives null bounds
        // for this target.
        latestReport.value(target, null)
    }
}
