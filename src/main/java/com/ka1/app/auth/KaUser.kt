/*
 * Immutable account record for one user; all fields except id and email have defaults, so a record
 * builds from partial data.
 */
package com.ka1.app.auth

data class KaUser(
    val id: String,
    val email: String,
    val isMember: Boolean = false,
    val seconds: Int = 0,
    val inviteCode: String = "",
    val collectRemaining: Int = 10,
    val voiceChars: Int = 0,
    val voices: List<KaVoice> = emptyList(),
    val activeVoiceId: String? = null,
    val voiceSlots: Int = 0,
    val scenePoints: Int = 0,
    val notices: List<KaNotice> = emptyList()
) {
    /**
     * True for any non-empty voice list, whatever activeVoiceId holds.
     */
    val hasVoice: Boolean get() = voices.isNotEmpty()
}
