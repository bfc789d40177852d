/*
 * Returns lazy-list item content that draws one group card.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The card receives group.items, not the group itself.
 */
internal fun mineGroupCardItem(
    group: MineGroup,
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineGroupCard(
        items = group.items,
        actions = actions,
    )
}
