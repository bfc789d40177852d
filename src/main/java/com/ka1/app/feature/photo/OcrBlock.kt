/*
 * One recognized text region, holding its source and translated text plus optional layout and
 * color hints. Each new block gets a random UUID id unless one is given.
 */
package com.ka1.app.feature.photo

import java.util.UUID

data class OcrBlock(
    val id: String = UUID.randomUUID().toString(),
    val rect: NormalizedPhotoRect,
    val source: String,
    val translated: String,
    val fillColor: Long? = null,
    val inkColor: Long? = null,
    val angle: Float = 0f,
    val quarterTurns: Int = 0,
    val centered: Boolean = false,
    val fontHeight: Float? = null,
    val maxLineWidth: Float? = null,
    val note: String? = null,
    val items: List<PhotoIngredientItem>? = null,
    val lines: Int = 1,
    val refined: Boolean = false,
)
