/*
 * Describes one slang entry; KaRuSlangPolicy matches text against its forms and consults its
 * register and isCore flag when deciding whether it may be generated.
 */
package com.ka1.app.feature.scene.core

data class KaRuSlangEntry(
    val id: String,
    val forms: List<String>,
    val full: String?,
    val kind: KaRuSlangKind,
    val register: KaRuSlangRegister,
    val isCore: Boolean,
    val gloss: Map<String, String>
) {
    /** Localized gloss, falling back to Chinese. */
    fun localizedGloss(language: String): String =
        gloss[language] ?: gloss["zh"] ?: ""
}
