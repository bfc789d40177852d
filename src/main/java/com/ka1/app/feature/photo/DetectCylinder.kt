package com.ka1.app.feature.photo

/** Cylinder detection; a failure counts as a flat page. */
internal fun detectCylinder(
    image: PhotoGrayImage,
    rect: PhotoLayoutRect,
    relaxed: Boolean,
): PhotoCylinder? = runCatching {
    // Any exception becomes null, which callers treat as a flat page.
    PhotoCylinderPolicy.detect(image.pixels, image.width, image.height, rect, relaxed = relaxed)
}.getOrNull()
