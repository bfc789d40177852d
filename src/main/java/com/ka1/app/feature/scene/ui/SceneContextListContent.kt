/*
 * Bundles the context drawer list's inputs into a (LazyListScope) -> Unit object, usable where a
 * LazyListScope.() -> Unit content lambda is expected. Plain values are fixed at construction,
 * while the MutableState holders stay shared with the caller.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.ui.theme.KaPalette

/** Context drawer list content: calls [sceneContextListContent] with the captured values. */
class SceneContextListContent(
    private val enabled: Boolean,
    private val items: List<*>,
    private val palette: KaPalette,
    private val selected: MutableState<*>,
    private val sceneID: String,
    private val store: KaSceneStore,
    private val editing: MutableState<*>,
    private val draft: MutableState<*>,
    private val copied: MutableState<*>,
    private val clipboardManager: ClipboardManager,
    private val viewModel: KaSceneViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments go positionally with the scope last, so this order must match
        // sceneContextListContent's parameters.
        sceneContextListContent(enabled, items, palette, selected, sceneID, store, editing, draft, copied, clipboardManager, viewModel, scope)
    }
}
