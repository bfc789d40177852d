/*
 * Pairs an entry kind with a list of row integers; meta and desc default to empty.
 */
package com.ka1.app.feature.photo

data class PhotoDocEntry(
    val kind: PhotoDocEntryKind,
    val rows: List<Int>,
    val meta: List<Int> = emptyList(),
    val desc: List<Int> = emptyList(),
)
