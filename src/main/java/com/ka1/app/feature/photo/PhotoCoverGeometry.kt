package com.ka1.app.feature.photo

/**
 * cover（等比缩放、居中、超出部分裁掉）布局的几何：缩放比、绘制尺寸与原点。
 */
data class PhotoCoverGeometry(
    val scale: Float,
    val drawnSize: PhotoSize,
    val originX: Float,
    val originY: Float
)
