package com.ka1.app.feature.photo

/** A point in normalized page ratios (or pixels, where a caller scales it). */
data class PhotoLayoutPoint(val x: Double, val y: Double)
