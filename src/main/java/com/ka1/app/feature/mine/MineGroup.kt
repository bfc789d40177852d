package com.ka1.app.feature.mine

/**
 * The rows of one group card.
 */
internal data class MineGroup(
    val items: List<MineSheetItem>,
)
