package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.DisposableEffectResult

/** Stops dictation ([SceneDictation]) when the voice button is disposed. */
internal class SceneComposerBarVoiceDispose(
    private val dictation: SceneDictation,
) : DisposableEffectResult {
    /**
     * This runs when the effect leaves composition or its keys change, so dictation never outlives
     * the button.
     */
    override fun dispose() { dictation.stop() }
}
