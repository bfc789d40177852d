package com.ka1.app.asr

import org.json.JSONObject

internal fun dispatchAsrAudioLevelIfCurrent(
    expected: Long,
    current: Long,
    wanted: Boolean,
    level: Float,
    publish: (Float) -> Unit
): Boolean {
    if (!isCurrentAsrSession(expected, current, wanted)) return false
    publish(level.coerceIn(0f, 1f))
    return true
}

internal fun nextAsrGenerationOnReconnect(
    failed: Long,
    current: Long,
    wanted: Boolean
): Long? = if (isCurrentAsrSession(failed, current, wanted)) current + 1 else null

internal fun shouldFinalizeAsrSegment(
    expected: Long,
    current: Long,
    wanted: Boolean,
    pttActive: Boolean
): Boolean = isCurrentAsrSession(expected, current, wanted) && !pttActive

// A Soniox payload with error_code/error_message is terminal; returns its message,
// or null when the payload carries no error or cannot be parsed.
internal fun terminalAsrErrorMessage(payload: String): String? = runCatching {
    val obj = JSONObject(payload)
    // Without error_message, the raw payload is returned as the message.
    if (obj.has("error_code") || obj.has("error_message")) obj.optString("error_message", payload) else null
}.getOrNull()

/**
 * A session is current only while running is wanted and its generation matches. Every helper here
 * gates on this.
 */
internal fun isCurrentAsrSession(expected: Long, current: Long, wanted: Boolean): Boolean =
    wanted && expected == current
