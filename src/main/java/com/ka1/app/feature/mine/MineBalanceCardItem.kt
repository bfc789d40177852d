/*
 * Returns lazy-list item content that draws the balance card from captured arguments.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Only purchaseAvailable is taken from content; the balance arrives as its own argument.
 */
internal fun mineBalanceCardItem(
    balance: MineBalance,
    content: MineSheetContent,
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    MineBalanceCard(
        balance = balance,
        purchaseAvailable = content.purchaseAvailable,
        actions = actions,
    )
}
