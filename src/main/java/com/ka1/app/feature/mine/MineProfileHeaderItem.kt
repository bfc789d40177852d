/*
 * Returns lazy-list item content that draws the profile header.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Of content, only the profile is passed on, together with all actions.
 */
internal fun mineProfileHeaderItem(
    content: MineSheetContent,
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineProfileHeader(
        profile = content.profile,
        actions = actions,
    )
}
