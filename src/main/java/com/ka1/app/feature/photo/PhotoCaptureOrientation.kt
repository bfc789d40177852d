package com.ka1.app.feature.photo

/** The orientation of a captured photo. */
enum class PhotoCaptureOrientation {
    Portrait,
    LandscapeLeft,
    LandscapeRight
}
