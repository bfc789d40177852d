package com.ka1.app.feature.mine

import com.ka1.app.ui.theme.KaIcon

/**
 * One row of the list. [badge], [toggleState] and [subtitle] may each be null.
 */
data class MineSheetItem(
    val destination: MineDestination,
    val title: String,
    val icon: KaIcon,
    val badge: String? = null,
    val toggleState: Boolean? = null,
    val subtitle: String? = null,
)
