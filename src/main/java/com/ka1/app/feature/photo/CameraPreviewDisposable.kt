/*
 * Undoes a camera preview effect when it is disposed: it first detaches the lifecycle observer
 * from its owner, then stops the preview controller.
 */
package com.ka1.app.feature.photo

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class CameraPreviewDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val controller: CameraPreviewController,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        controller.stop()
    }
}
