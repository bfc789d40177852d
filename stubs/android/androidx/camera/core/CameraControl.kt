// Stands in for CameraX's androidx.camera.core.CameraControl (CameraX is not served; the camera is a device).
package androidx.camera.core

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture

/** Controls of the bound camera; the torch has no light to switch, so it succeeds at once. */
class CameraControl internal constructor() {
    fun enableTorch(torch: Boolean): ListenableFuture<Void> =
        ResolvableFuture.create<Void>().apply { set(null) }
}
