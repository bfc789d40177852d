/*
 * Renders the scene switcher as one lazy-list item by placing SceneSwitcherSheetContent inside a
 * SceneListCard and passing it the captured entries, current ID, callbacks, palette and state
 * holders.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaSceneIndexEntry
import com.ka1.app.ui.theme.KaPalette

/** Scene list card: puts the switcher content inside a card ([SceneListCard]). */
internal class SceneSwitcherListItem(
    private val entries: List<KaSceneIndexEntry>,
    private val currentID: String,
    private val onPick: (String) -> Unit,
    private val onBack: () -> Unit,
    private val pendingDelete: MutableState<KaSceneIndexEntry?>,
    private val palette: KaPalette,
    private val menuFor: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SceneListCard {
            // Named arguments keep this mapping independent of parameter order; pendingDelete and
            // menuFor are the caller's holders, so the sheet's writes reach the caller.
            SceneSwitcherSheetContent(
                entries = entries,
                currentID = currentID,
                onPick = onPick,
                onBack = onBack,
                pendingDelete = pendingDelete,
                palette = palette,
                menuFor = menuFor,
            )
        }
    }
}
