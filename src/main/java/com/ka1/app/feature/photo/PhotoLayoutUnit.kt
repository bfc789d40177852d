/*
 * Rows translated as one unit, and whether that unit is centered.
 */
package com.ka1.app.feature.photo

data class PhotoLayoutUnit(val rows: List<PhotoLayoutRow>, val centered: Boolean)
