/*
 * Wraps the onboarding flow, the measured target bounds, the current stage state and the view
 * model in a no-argument callback that passes all four to advanceOnboarding.
 */
package com.ka1.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

import com.ka1.app.feature.onboarding.OnboardingFlow
import com.ka1.app.feature.onboarding.OnboardingStage
import com.ka1.app.feature.onboarding.OnboardingTarget
import com.ka1.app.vm.AppViewModel

/**
 * Holds the map and state objects themselves, so each call sees their values at call time.
 */
internal class AdvanceOnboardingAction(private val onboardingFlow: OnboardingFlow, private val onboardingTargets: SnapshotStateMap<OnboardingTarget, Rect>, private val onboardingStage: MutableState<OnboardingStage?>, private val viewModel: AppViewModel):()->Unit { override fun invoke() { advanceOnboarding(onboardingFlow, onboardingTargets, onboardingStage, viewModel) } }
