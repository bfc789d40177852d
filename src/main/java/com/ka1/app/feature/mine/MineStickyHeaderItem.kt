/*
 * Returns lazy-list item content that draws the sticky header.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Only actions.onDismiss is passed on, with the profile from content.
 */
internal fun mineStickyHeaderItem(
    content: MineSheetContent,
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineStickyHeader(
        profile = content.profile,
        onDismiss = actions.onDismiss,
    )
}
