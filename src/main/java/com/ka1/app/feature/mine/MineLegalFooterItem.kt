/*
 * Returns lazy-list item content that draws the legal footer, which receives the whole actions
 * object.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun mineLegalFooterItem(
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineLegalFooter(
        actions = actions,
    )
}
