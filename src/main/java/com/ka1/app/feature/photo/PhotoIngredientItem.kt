/*
 * Holds one ingredient line; note defaults to an empty string.
 */
package com.ka1.app.feature.photo

data class PhotoIngredientItem(
    val dst: String,
    val note: String = "",
)
