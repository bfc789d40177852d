/*
 * Immutable value for one saved voice; only voiceId is required.
 */
package com.ka1.app.auth

data class KaVoice(
    val voiceId: String,
    val name: String = "我的音色",
    val createdAt: String? = null
)
