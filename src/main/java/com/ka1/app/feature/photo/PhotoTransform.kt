package com.ka1.app.feature.photo

/*
 * 照片查看状态：旋转、缩放与平移。
 */
data class PhotoTransform(
    val rotationDegrees: Int = 0,
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
