/*
 * Builds a lazy-list item lambda that renders EmptyA2 with the given scene-creation callback.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun createSceneItem(
    onCreateScene: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    EmptyA2(onCreateScene)
}
