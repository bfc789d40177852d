/*
 * Keeps only the source and translated text, so equality ignores id, collapse state and languages.
 */
package com.ka1.app.feature.listen

data class ListenEntryContentFingerprint(
    val source: String,
    val translated: String,
)
