package com.ka1.app.feature.mine

/**
 * File-private, so no other file can create or read these groups.
 */
private data class MineGroup(
    val items: List<MineSheetItem>,
)
