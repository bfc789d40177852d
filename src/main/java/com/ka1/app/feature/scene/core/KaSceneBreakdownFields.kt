/*
 * Holds a term, an optional kind and a note as plain strings.
 */
package com.ka1.app.feature.scene.core

data class KaSceneBreakdownFields(
    val term: String,
    val kind: String?,
    val note: String,
)
