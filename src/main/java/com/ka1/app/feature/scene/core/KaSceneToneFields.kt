/*
 * Pairs a text label with an integer intensity; no range is enforced.
 */
package com.ka1.app.feature.scene.core

data class KaSceneToneFields(
    val label: String,
    val intensity: Int,
)
