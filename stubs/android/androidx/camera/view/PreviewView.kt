// Stands in for CameraX's androidx.camera.view.PreviewView (CameraX is not served; the camera is a device, so the preview is plain grey).
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

/** Shows the camera preview: a solid grey area, since no frames exist. */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}

    init {
        setBackgroundColor(Color.GRAY)
    }
}
