// Stands in for CameraX's androidx.camera.core.ImageCapture (CameraX is not served; the camera is a device, so a capture saves a plain grey picture).
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.concurrent.Executor

/** Still capture. Each picture is a solid grey JPEG written to the requested file. */
class ImageCapture private constructor() : UseCase() {
    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }

    /** Saves and reports on [executor], as CameraX reports there. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            if (!bound) {
                callback.onError(ImageCaptureException("Not bound to a valid Camera", null))
                return@execute
            }
            val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            picture.eraseColor(Color.GRAY)
            val saved = runCatching {
                options.file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            picture.recycle()
            saved.exceptionOrNull()?.let {
                callback.onError(ImageCaptureException("Failed to write the picture: ${it.message}", it))
            } ?: callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
        }
    }
}
