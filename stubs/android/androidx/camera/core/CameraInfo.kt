// Stands in for CameraX's androidx.camera.core.CameraInfo (CameraX is not served; the camera is a device).
package androidx.camera.core

/** Facts about the bound camera; the stand-in camera has a flash so the torch can be used. */
class CameraInfo internal constructor() {
    fun hasFlashUnit(): Boolean = true
}
