/*
 * Presents the overlay only when there is content and the camera is inactive; the camera starts
 * inactive.
 */
package com.ka1.app.feature.photo

class OverlayVisibilityPolicy {
    private var cameraActive: Boolean = false

    fun setCameraActive(active: Boolean) {
        cameraActive = active
    }

    fun shouldPresent(hasContent: Boolean): Boolean = hasContent && !cameraActive
}
