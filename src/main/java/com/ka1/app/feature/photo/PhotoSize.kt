package com.ka1.app.feature.photo

/*
 * 图片尺寸。
 */
data class PhotoSize(
    val width: Float,
    val height: Float
)
