/*
 * Adapts a controller to a function type, forwarding each camera image and rotation to
 * acceptCamera.
 */
package com.ka1.app.feature.photo

import android.net.Uri

internal class CameraAcceptor(private val receiver: PhotoTranslateController) : (Uri, Int) -> Unit {
    override fun invoke(uri: Uri, rotationDegrees: Int) {
        receiver.acceptCamera(uri, rotationDegrees)
    }
}
