package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Profile header row. The whole actions object is handed on, unlike the sticky header, which
 * passes only onDismiss.
 */
private class MineProfileHeaderItem(
    private val content: MineSheetContent,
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
        // Start and end are checked separately, so each traceEventStart needs the matching
        // traceEventEnd below.
        if (isTraceInProgress()) {
            traceEventStart(
                1974898219,
                changed,
                -1,
                "com.ka1.app.feature.mine.MineSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineSheet.kt:224)",
            )
        }
        MineProfileHeader(
            profile = content.profile,
            actions = actions,
            composer,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
