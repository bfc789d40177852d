package com.ka1.app.feature.photo

/** 矩形值对象。 */
data class PhotoRect(val left: Float, val top: Float, val width: Float, val height: Float)
