/*
 * Rows grouped into one paragraph, with their joined text and passthrough flag.
 */
package com.ka1.app.feature.photo

data class PhotoLayoutParagraph(
    val rows: List<PhotoLayoutRow>,
    val isPassthrough: Boolean,
    val text: String,
)
