/*
 * Builds a lazy-list item lambda that renders EmptyA1 for the given view model.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.KaSceneViewModel

internal fun sceneItemWithViewModel(
    vm: KaSceneViewModel,
): @Composable LazyItemScope.() -> Unit = {
    EmptyA1(vm)
}
