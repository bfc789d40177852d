/*
 * Returns lazy-list item content that draws the scene package's storage card.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.ui.SceneStorageCard

/**
 * Only actions.onToast is passed on.
 */
internal fun mineStorageCardItem(
    actions: MineSheetActions
): @Composable LazyItemScope.() -> Unit = {
    SceneStorageCard(
        onToast = actions.onToast,
    )
}
