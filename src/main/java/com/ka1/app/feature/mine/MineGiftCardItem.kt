package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Gift card row. It depends only on actions, so content changes never reach it through this item.
 */
private class MineGiftCardItem(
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
        if (isTraceInProgress()) {
            traceEventStart(
                1090569968,
                changed,
                -1,
                "com.ka1.app.feature.mine.MineSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineSheet.kt:229)",
            )
        }
        // The trailing 0 passes no change flags, so the card decides skipping on its own.
        MineGiftCard(actions = actions, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
