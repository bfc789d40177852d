package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * One row per MineGroup. Only group.items is passed, so other fields of group are ignored here.
 */
private class MineGroupCardItem(
    private val group: MineGroup,
    private val actions: MineSheetActions
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The numeric key and the label only identify this row in trace output and have no effect
        // on drawing.
        if (isTraceInProgress()) {
            traceEventStart(
                -469193930,
                changed,
                -1,
                "com.ka1.app.feature.mine.MineSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineSheet.kt:235)",
            )
        }
        MineGroupCard(
            items = group.items,
            actions = actions,
            composer,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
