/*
 * Pairs an optional notice text with a generation counter, which default to null and zero.
 */
package com.ka1.app.feature.home

internal data class ListenActionNoticeState(
    val generation: Long = 0L,
    val notice: String? = null,
)
