// Stands in for CameraX's androidx.camera.core.ImageCaptureException (CameraX is not served; the camera is a device).
package androidx.camera.core

/** Why a capture failed; [imageCaptureError] uses CameraX's codes (1 file I/O, 3 camera closed). */
class ImageCaptureException(
    val imageCaptureError: Int,
    message: String,
    cause: Throwable?,
) : Exception(message, cause)
