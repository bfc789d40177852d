package com.ka1.app.feature.photo

/**
 * El documento completo: tipo + columnas + entradas en orden de lectura.
 */
data class PhotoDocument(
    val kind: PhotoDocumentKind,
    val columns: Int,
    val entries: List<PhotoDocEntry>,
)
