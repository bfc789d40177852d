package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Balance row. balance is held apart from content, while purchaseAvailable is still read from
 * content when the row is drawn.
 */
private class MineBalanceCardItem(
    private val balance: MineBalance,
    private val content: MineSheetContent,
    private val actions: MineSheetActions
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Returning after skipToGroupEnd leaves the previous output in place, and nothing below
        // runs.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1665349383,
                changed,
                -1,
                "com.ka1.app.feature.mine.MineSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineSheet.kt:227)",
            )
        }
        // The trailing zero passes no change flags.
        MineBalanceCard(
            balance = balance,
            purchaseAvailable = content.purchaseAvailable,
            actions = actions,
            composer,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
