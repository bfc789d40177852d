package com.ka1.app.feature.mine

import com.ka1.app.ui.theme.KaIcon

/**
 * 单个列表项。[badge]、[toggleState]、[subtitle] 均可为 null。
 */
data class MineSheetItem(
    val destination: MineDestination,
    val title: String,
    val icon: KaIcon,
    val badge: String? = null,
    val toggleState: Boolean? = null,
    val subtitle: String? = null,
)
