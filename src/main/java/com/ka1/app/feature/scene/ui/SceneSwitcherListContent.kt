/*
 * Bundles the scene switcher list's inputs, including the pick, back and action callbacks and the
 * pendingDelete and menuFor holders, into a (LazyListScope) -> Unit object usable as a lazy list's
 * content lambda.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaSceneIndexEntry
import com.ka1.app.ui.theme.KaPalette

/** Scene switcher list content: calls [sceneSwitcherListContent] with the captured values. */
class SceneSwitcherListContent(
    private val entries: List<KaSceneIndexEntry>,
    private val max: Int,
    private val palette: KaPalette,
    private val currentID: String,
    private val onPick: (String) -> Unit,
    private val onBack: () -> Unit,
    private val pendingDelete: MutableState<KaSceneIndexEntry?>,
    private val menuFor: MutableState<String?>,
    private val enabled: Boolean,
    private val onAction: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments go positionally with the scope last, so this order must match
        // sceneSwitcherListContent's parameters.
        sceneSwitcherListContent(entries, max, palette, currentID, onPick, onBack, pendingDelete, menuFor, enabled, onAction, scope)
    }
}
