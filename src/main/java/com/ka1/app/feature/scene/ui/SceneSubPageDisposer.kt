/*
 * When the effect is disposed, the host's actions are cleared before dismiss() is called.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.DisposableEffectResult

internal class SceneSubPageDisposer(
    private val host: SceneSubPageHost,
) : DisposableEffectResult {

    override fun dispose() {
        host.actions = null
        host.dismiss()
    }
}
