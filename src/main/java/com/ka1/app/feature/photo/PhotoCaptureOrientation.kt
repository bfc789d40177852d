package com.ka1.app.feature.photo

/** 一张抓拍照的朝向。 */
enum class PhotoCaptureOrientation {
    Portrait,
    LandscapeLeft,
    LandscapeRight
}
