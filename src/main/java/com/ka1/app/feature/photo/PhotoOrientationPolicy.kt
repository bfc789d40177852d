/*
 * Turns capture rotation angles and image sizes into a capture orientation, then into a swapped
 * size and rotation for laying out media. It also computes cover-fit scaling so normalized
 * rectangles land on the drawn image. mediaRotationDegrees chains the angle conversion and the
 * layout lookup.
 */
package com.ka1.app.feature.photo

import kotlin.math.max
import kotlin.math.roundToInt

object PhotoOrientationPolicy {
    fun fromVideoRotationAngle(angle: Float): PhotoCaptureOrientation {
        // Wraps any angle into 0..360 and rounds it to the nearest quarter turn. For example, -90
        // becomes 270, which is 3 turns, and 350 rounds to 4, which % 4 maps to 0. Turn counts 1
        // and 3 give Portrait.
        val quarterTurns = ((angle % 360f + 360f) % 360f / 90f).roundToInt() % 4
        return when (quarterTurns) {
            0 -> PhotoCaptureOrientation.LandscapeRight
            2 -> PhotoCaptureOrientation.LandscapeLeft
            else -> PhotoCaptureOrientation.Portrait
        }
    }

    fun forImageSize(
        size: PhotoSize,
        preferredLandscape: PhotoCaptureOrientation,
    ): PhotoCaptureOrientation = when {
        // Only wider-than-tall images use the preferred landscape. A Portrait preference falls
        // back to LandscapeRight, and square images count as Portrait.
        size.width > size.height && preferredLandscape != PhotoCaptureOrientation.Portrait ->
            preferredLandscape
        size.width > size.height -> PhotoCaptureOrientation.LandscapeRight
        else -> PhotoCaptureOrientation.Portrait
    }

    fun resolveMediaLayout(
        containerSize: PhotoSize,
        orientation: PhotoCaptureOrientation,
    ): PhotoMediaLayout = when (orientation) {
        PhotoCaptureOrientation.Portrait -> PhotoMediaLayout(containerSize, 0f)
        PhotoCaptureOrientation.LandscapeRight -> PhotoMediaLayout(
            PhotoSize(containerSize.height, containerSize.width),
            90f,
        )
        PhotoCaptureOrientation.LandscapeLeft -> PhotoMediaLayout(
            PhotoSize(containerSize.height, containerSize.width),
            -90f,
        )
    }

    fun coverGeometry(imageSize: PhotoSize, viewportSize: PhotoSize): PhotoCoverGeometry {
        // Returns unit scale, with the viewport as the drawn size, when an image dimension is zero
        // or negative, before any division.
        if (imageSize.width <= 0f || imageSize.height <= 0f) {
            return PhotoCoverGeometry(1f, viewportSize, 0f, 0f)
        }
        // The larger ratio makes the image cover the whole viewport and crops the other axis. For
        // example, a 100x200 image in a 300x300 viewport gives scale 3, drawn size 300x600 and
        // originY -150.
        val scale = max(viewportSize.width / imageSize.width, viewportSize.height / imageSize.height)
        val drawn = PhotoSize(imageSize.width * scale, imageSize.height * scale)
        return PhotoCoverGeometry(
            scale = scale,
            drawnSize = drawn,
            originX = (viewportSize.width - drawn.width) / 2f,
            originY = (viewportSize.height - drawn.height) / 2f,
        )
    }

    /**
     * Rect fields are scaled by the drawn size and shifted by the origin, which may be negative
     * when cropped.
     */
    fun mapNormalizedRect(
        rect: NormalizedPhotoRect,
        geometry: PhotoCoverGeometry,
    ): PhotoRect = PhotoRect(
        left = geometry.originX + rect.left * geometry.drawnSize.width,
        top = geometry.originY + rect.top * geometry.drawnSize.height,
        width = rect.width * geometry.drawnSize.width,
        height = rect.height * geometry.drawnSize.height,
    )

    /**
     * Only the rotation is read, so a unit size is enough. For example, 0 gives 90, 180 gives -90,
     * and 90 or 270 give 0.
     */
    fun mediaRotationDegrees(captureRotationDegrees: Int): Int =
        resolveMediaLayout(
            PhotoSize(1f, 1f),
            fromVideoRotationAngle(captureRotationDegrees.toFloat()),
        ).rotationDegrees.toInt()
}
