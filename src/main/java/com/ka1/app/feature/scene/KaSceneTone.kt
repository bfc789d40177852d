package com.ka1.app.feature.scene

// 单条语气标签及强度。
data class KaSceneTone(val label: String, val intensity: Int)
