package com.ka1.app.feature.scene

/**
 * An empty editedTranslation is ignored, so clearing an edit brings back the original translation.
 */
data class KaSceneComposition(
    val translation: String = "",
    val note: String? = null,
    val conflicts: List<String> = emptyList(),
    val intimacySuggestion: Int? = null,
    val tagSuggestion: String? = null,
    val breakdown: List<KaSceneBreakdownEntry> = emptyList(),

    val risk: String? = null,
    val softer: String? = null,
    val firmer: String? = null,
    val needContext: String? = null,

    val editedTranslation: String? = null,    // the user's edit, which overrides the translation
    val backTranslation: String? = null,      // back-translation
    val isBasicFallback: Boolean = false,     // produced by the basic fallback
) {
    // The text finally delivered: the edited version overrides the original translation.
    val effectiveTranslation: String
        get() = editedTranslation?.takeIf { it.isNotEmpty() } ?: translation

    /**
     * Note, conflicts and suggestions don't count as detail; only risk, softer, firmer or
     * breakdown entries do.
     */
    val hasDetail: Boolean
        get() = risk != null || softer != null || firmer != null || breakdown.isNotEmpty()
}
