// Stands in for CameraX's androidx.camera.core.Preview (CameraX is not served; the camera is a device).
package androidx.camera.core

/** The live preview use case. */
class Preview private constructor() : UseCase() {
    /** Where preview frames would go; PreviewView hands one out. */
    interface SurfaceProvider

    /** No frames exist, so the provider gets none. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun build(): Preview = Preview()
    }
}
