package com.ka1.app.feature.text

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.ka1.app.vm.AppViewModel

// Stops speech output when the effect leaves composition.
internal fun DisposableEffectScope.stopSpeakingOnDispose(vm: AppViewModel): DisposableEffectResult =
    onDispose { vm.stopSpeaking() }
