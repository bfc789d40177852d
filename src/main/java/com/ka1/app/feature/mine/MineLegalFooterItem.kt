package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Legal footer row. actions is the only input, and the item scope is never read.
 */
private class MineLegalFooterItem(
    private val actions: MineSheetActions
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When skipping, skipToGroupEnd must run before returning so the composer stays positioned
        // past this group.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -514419884,
                changed,
                -1,
                "com.ka1.app.feature.mine.MineSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineSheet.kt:238)",
            )
        }
        MineLegalFooter(
            actions = actions,
            composer,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
