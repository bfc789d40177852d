/*
 * Puts one slot value in each of three positions, and the same value may fill several positions.
 */
package com.ka1.app.feature.home

internal data class HomeTopBarSlots(
    val leading: HomeTopBarSlot,
    val center: HomeTopBarSlot,
    val trailing: HomeTopBarSlot,
)
