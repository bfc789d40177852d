/*
 * Brings up the back camera through CameraX. bind fetches the process camera provider
 * asynchronously and, on the main executor, builds a preview and a still-capture use case, binds
 * them and marks the state ready. toggleTorch and capture only act once a bind has stored the
 * camera and capture objects. stop clears those objects and resets the state.
 */
package com.ka1.app.feature.photo

import android.content.Context
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The photo screen's camera: binds preview and still capture to the screen's lifecycle, switches
 * the torch and saves captures to the cache. Each bind and stop starts a new [generation], so a
 * capture that lands after it is stale (CaptureCallback).
 */
class CameraPreviewController(private val context: Context) {
    /**
     * The screen observes this state. ready is set only when a bind completes, capturing prevents
     * overlapping shots, and torchEnabled records the last torch request.
     */
    val mutableState = MutableStateFlow(CameraPreviewState())
    val state: StateFlow<CameraPreviewState> = mutableState

    /**
     * Volatile makes the latest generation visible to any thread that reads it.
     */
    @Volatile
    var generation = 0L
        private set

    private var provider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null

    fun bind(owner: LifecycleOwner, view: PreviewView) {
        // This bind's token. If bind takes 1 and stop then raises the counter to 2, the provider
        // listener sees 1 != 2 and does nothing.
        val bindGeneration = ++generation
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            // If the provider can't be obtained, the state simply stays not ready.
            val cameras = runCatching { future.get() }.getOrNull() ?: return@addListener
            // This check runs after the provider arrives, so a later bind or a stop that happened
            // in the meantime takes precedence.
            if (bindGeneration != generation) return@addListener
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
            val still = ImageCapture.Builder().build()
            // Clears any use cases bound earlier, so only this preview and still pair stays bound.
            cameras.unbindAll()
            // A failed bind returns before provider and imageCapture are stored, so capture and
            // toggleTorch stay inert.
            camera = runCatching { cameras.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, still) }
                .getOrNull() ?: return@addListener
            provider = cameras
            imageCapture = still
            // The fresh state also resets torchEnabled and capturing to their defaults.
            mutableState.value = CameraPreviewState(ready = true)
        }, ContextCompat.getMainExecutor(context))
    }

    fun toggleTorch() {
        // Does nothing before a bind or on a camera without a flash unit.
        val cam = camera?.takeIf { it.cameraInfo.hasFlashUnit() } ?: return
        // The new value comes from the stored state, not from the camera, and the future returned
        // by enableTorch is not awaited.
        val on = !mutableState.value.torchEnabled
        cam.cameraControl.enableTorch(on)
        mutableState.value = mutableState.value.copy(torchEnabled = on)
    }

    /** [angle] is the capture's video rotation angle (90 = portrait), handed on with the picture. */
    fun capture(angle: Int, onCaptured: (Uri, Int) -> Unit, onError: (String) -> Unit) {
        // Taps before a bind completes are ignored.
        val still = imageCapture ?: return
        // capturing is set before takePicture, so a second tap in between is dropped.
        if (mutableState.value.capturing) return
        val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        mutableState.value = mutableState.value.copy(capturing = true)
        // The generation is passed as its value right now, so it can later be compared with a
        // counter that bind or stop has moved on.
        still.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            CaptureCallback(generation, this, file, angle, onCaptured, onError),
        )
    }

    fun stop() {
        // Raising the counter first makes both a pending bind listener and an in-flight capture
        // stale.
        generation++
        provider?.unbindAll()
        provider = null
        camera = null
        imageCapture = null
        mutableState.value = CameraPreviewState()
    }
}
