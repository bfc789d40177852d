/*
 * Pairs an alpha with an offset direction, both as plain floats.
 */
package com.ka1.app.feature.home

internal data class HomeModeMorphValues(
    val alpha: Float,
    val offsetDirection: Float,
)
