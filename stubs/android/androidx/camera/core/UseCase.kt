// Stands in for CameraX's androidx.camera.core.UseCase (CameraX is not served; the camera is a device).
package androidx.camera.core

/** Something a camera is bound to do; [bound] says whether a camera serves it now. */
abstract class UseCase internal constructor() {
    @Volatile
    internal var bound = false
}
