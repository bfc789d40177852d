package com.ka1.app.feature.photo

/**
 * The whole document: kind + columns + entries in reading order.
 */
data class PhotoDocument(
    val kind: PhotoDocumentKind,
    val columns: Int,
    val entries: List<PhotoDocEntry>,
)
