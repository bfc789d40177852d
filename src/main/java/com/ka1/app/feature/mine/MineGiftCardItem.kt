/*
 * Returns lazy-list item content that draws the gift card, which needs only the actions.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun mineGiftCardItem(
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineGiftCard(actions = actions)
}
