/*
 * Holds one language pack's labels and its current PackState.
 */
package com.ka1.app.feature.packs

/**
 * state is PackState.Missing unless the caller passes one.
 */
data class LanguagePack(
    val languageTag: String,
    val displayName: String,
    val nativeName: String,
    val sizeLabel: String,
    val state: PackState = PackState.Missing,
)
