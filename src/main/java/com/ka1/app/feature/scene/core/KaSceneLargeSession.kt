package com.ka1.app.feature.scene.core

/**
 * 一个大会话的最小描述：会话 id + 字节数。
 */
data class KaSceneLargeSession(val id: String, val bytes: Long)
