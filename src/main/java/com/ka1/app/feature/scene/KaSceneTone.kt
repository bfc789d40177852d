package com.ka1.app.feature.scene

// A single tone label and its intensity.
data class KaSceneTone(val label: String, val intensity: Int)
