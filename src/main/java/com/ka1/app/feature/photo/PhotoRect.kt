package com.ka1.app.feature.photo

/** A rectangle value object. */
data class PhotoRect(val left: Float, val top: Float, val width: Float, val height: Float)
