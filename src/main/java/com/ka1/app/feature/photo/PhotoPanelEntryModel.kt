/*
 * Groups main, meta and description OCR blocks under one entry kind.
 */
package com.ka1.app.feature.photo

data class PhotoPanelEntryModel(
    val kind: PhotoDocEntryKind,
    val main: List<OcrBlock>,
    val meta: List<OcrBlock> = emptyList(),
    val desc: List<OcrBlock> = emptyList(),
)
