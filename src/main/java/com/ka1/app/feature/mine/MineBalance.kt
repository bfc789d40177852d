package com.ka1.app.feature.mine

/**
 * 「我的」页余额数据。
 */
data class MineBalance(
    val seconds: Int,
    val inviteCode: String,
    val scenePoints: Int = 0,
    val voiceChars: Int = 0,
    val hasVoice: Boolean = false,
    val usageMax: Int = 3600,
)
