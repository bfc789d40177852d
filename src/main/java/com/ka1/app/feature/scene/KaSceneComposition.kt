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

    val editedTranslation: String? = null,    // 用户编辑后覆盖
    val backTranslation: String? = null,      // 回译
    val isBasicFallback: Boolean = false,     // 基础降级出来的
) {
    // 最终交付用文本：编辑版覆盖原译文
    val effectiveTranslation: String
        get() = editedTranslation?.takeIf { it.isNotEmpty() } ?: translation

    /**
     * Note, conflicts and suggestions don't count as detail; only risk, softer, firmer or
     * breakdown entries do.
     */
    val hasDetail: Boolean
        get() = risk != null || softer != null || firmer != null || breakdown.isNotEmpty()
}
