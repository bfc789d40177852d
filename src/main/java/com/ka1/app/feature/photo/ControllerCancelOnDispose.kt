/*
 * Effect disposal handle that cancels the controller when its Compose effect leaves composition.
 */
package com.ka1.app.feature.photo

import androidx.compose.runtime.DisposableEffectResult

internal class ControllerCancelOnDispose(private val controller: PhotoTranslateController) : DisposableEffectResult {
    override fun dispose() {
        controller.cancel()
    }
}
