// Stands in for CameraX's androidx.camera.core.Camera (CameraX is not served; the camera is a device).
package androidx.camera.core

/** The camera that bindToLifecycle opened. */
class Camera internal constructor() {
    val cameraControl = CameraControl()
    val cameraInfo = CameraInfo()
}
