/*
 * Picks a scene header title: the first of the peer's names or the custom title that is non-blank
 * after trimming, else presetFallback.
 */
package com.ka1.app.feature.scene.core

object KaSceneHeaderPolicy {
    /**
     * A whitespace-only name counts as absent, so "  " falls through to the next candidate.
     */
    fun title(
        peer: KaScenePersonProfile,
        customTitle: String?,
        presetFallback: String,
    ): String =
        listOf(peer.displayName, peer.nickname, peer.nameInPeerLanguage, customTitle)
            .firstNotNullOfOrNull { it?.trim()?.takeIf(String::isNotEmpty) }
            ?: presetFallback
}
