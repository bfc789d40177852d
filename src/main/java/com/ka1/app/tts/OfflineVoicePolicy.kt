/*
 * Picks a voice that needs no network and shares the requested language, preferring an exact
 * locale match.
 */
package com.ka1.app.tts

import java.util.Locale

fun <V : Any> chooseOfflineVoice(
    voices: Collection<V>, requested: Locale,
    locale: (V) -> Locale, requiresNetwork: (V) -> Boolean,
): V? {
    val candidates = voices.filter { !requiresNetwork(it) && locale(it).language == requested.language }
    // For a requested en-GB, an en-GB voice beats an earlier en-US one; null when no voice
    // qualifies.
    return candidates.firstOrNull { locale(it) == requested } ?: candidates.firstOrNull()
}
