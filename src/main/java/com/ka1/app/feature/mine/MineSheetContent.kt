/*
 * Bundles the profile, rows, purchase flag and optional balance. Purchase defaults to false and
 * balance to null.
 */
package com.ka1.app.feature.mine

data class MineSheetContent(
    val profile: MineProfile,
    val items: List<MineSheetItem>,
    val purchaseAvailable: Boolean = false,
    val balance: MineBalance? = null,
)
