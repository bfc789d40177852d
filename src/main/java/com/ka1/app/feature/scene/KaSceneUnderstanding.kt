/*
 * Keeps the parsed meaning of an incoming message, with optional tone, alert and deeper
 * explanation fields.
 */
package com.ka1.app.feature.scene

data class KaSceneUnderstanding(
    val meaning: String = "",
    val tone: KaSceneTone? = null,
    val alert: String? = null,
    val literal: String? = null,
    val subtext: String? = null,
    val breakdown: List<KaSceneBreakdownEntry> = emptyList(),
    val culture: String? = null,
    val needContext: String? = null,
) {
    /**
     * Only null is checked, so an empty literal string still counts as detail; meaning, tone,
     * alert and needContext never count.
     */
    val hasDetail: Boolean
        get() = literal != null ||
            subtext != null ||
            culture != null ||
            breakdown.isNotEmpty()
}
