// Stands in for CameraX's androidx.camera.core.ImageCaptureException (CameraX is not served; the camera is a device).
package androidx.camera.core

/** Why a capture failed. */
class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
