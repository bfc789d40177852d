package com.ka1.app.feature.photo

/**
 * One unit to refine: its id, the original text, and its permille box.
 */
data class PhotoRefineUnitPayload(
    val id: Int,
    val text: String,
    val box: List<Int>,
)
