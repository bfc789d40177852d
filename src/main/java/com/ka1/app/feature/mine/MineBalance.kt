package com.ka1.app.feature.mine

/**
 * The balance figures shown on the Mine sheet.
 */
data class MineBalance(
    val seconds: Int,
    val inviteCode: String,
    val scenePoints: Int = 0,
    val voiceChars: Int = 0,
    val hasVoice: Boolean = false,
    val usageMax: Int = 3600,
)
