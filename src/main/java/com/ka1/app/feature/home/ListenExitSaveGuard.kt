/*
 * Pairs a pending flag with a generation counter, and by default nothing is pending.
 */
package com.ka1.app.feature.home

internal data class ListenExitSaveGuard(
    val generation: Long = 0L,
    val pending: Boolean = false,
)
