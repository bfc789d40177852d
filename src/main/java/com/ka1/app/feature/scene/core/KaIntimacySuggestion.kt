/*
 * Holds a raw intimacy suggestion, its resolved form, and a confirmation flag.
 */
package com.ka1.app.feature.scene.core

data class KaIntimacySuggestion(
    val rawSuggestion: Int,
    val resolved: KaResolvedIntimacy,
    val requiresUserConfirmation: Boolean
)
