package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.DisposableEffectResult

/** 음성 버튼 dispose 시 받아쓰기([SceneDictation])를 멈춘다. */
internal class SceneComposerBarVoiceDispose(
    private val dictation: SceneDictation,
) : DisposableEffectResult {
    /**
     * This runs when the effect leaves composition or its keys change, so dictation never outlives
     * the button.
     */
    override fun dispose() { dictation.stop() }
}
