/*
 * Pairs a locked flag with optional notice text, null when absent.
 */
package com.ka1.app.feature.home

internal data class ListenLanguageInteraction(
    val locked: Boolean,
    val notice: String?,
)
