package com.ka1.app.feature.photo

/**
 * Long-side pixel cap for cylinder detection, half of ProbeMaxSide.
 */
private const val PhotoCylinderDetectMaxSide = 800
