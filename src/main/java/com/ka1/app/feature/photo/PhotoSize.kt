package com.ka1.app.feature.photo

/*
 * Image size.
 */
data class PhotoSize(
    val width: Float,
    val height: Float
)
