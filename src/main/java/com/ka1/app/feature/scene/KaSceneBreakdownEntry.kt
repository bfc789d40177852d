/*
 * Holds one breakdown row: id, term, note and an optional kind.
 */
package com.ka1.app.feature.scene

data class KaSceneBreakdownEntry(
    val id: String,
    val term: String,
    val kind: String?,
    val note: String,
)
