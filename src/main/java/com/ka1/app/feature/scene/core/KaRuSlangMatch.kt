/*
 * Pairs a slang entry with the form, as stored in the entry, that matched.
 */
package com.ka1.app.feature.scene.core

data class KaRuSlangMatch(
    val entry: KaRuSlangEntry,
    val matchedForm: String
)
