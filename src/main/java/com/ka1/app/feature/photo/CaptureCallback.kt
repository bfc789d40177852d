/*
 * Handles the outcome of one saved photo capture. It reports the outcome only while the
 * controller's generation still matches the one captured when the capture began; otherwise it
 * deletes the file.
 */
package com.ka1.app.feature.photo

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File

internal class CaptureCallback(
    private val captureGeneration: Long,
    private val controller: CameraPreviewController,
    private val file: File,
    private val capturedAngle: Int,
    private val onCaptured: (Uri, Int) -> Unit,
    private val onError: (String) -> Unit,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // A newer capture has superseded this one; discard the stale file.
        if (!isCurrentCameraCapture(captureGeneration, controller.generation)) {
            file.delete()
            return
        }
        // Copying the state clears only the capturing flag and leaves ready and torch unchanged.
        controller.mutableState.value = controller.mutableState.value.copy(capturing = false)
        // Uses a file URI when the saver reports no saved URI, and passes on the angle recorded
        // when the capture started.
        onCaptured(output.savedUri ?: Uri.fromFile(file), capturedAngle)
    }

    override fun onError(exception: ImageCaptureException) {
        if (!isCurrentCameraCapture(captureGeneration, controller.generation)) {
            file.delete()
            return
        }
        controller.mutableState.value = controller.mutableState.value.copy(capturing = false)
        // A failed save leaves no usable image, so the file is removed before the error is
        // reported, with a fixed message when the exception has none.
        file.delete()
        onError(exception.message ?: "拍摄失败，请重试")
    }
}
