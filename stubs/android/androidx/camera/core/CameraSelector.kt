// Stands in for CameraX's androidx.camera.core.CameraSelector (CameraX is not served; the camera is a device).
package androidx.camera.core

/** Which camera to open; the stand-in has only the back one. */
class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
