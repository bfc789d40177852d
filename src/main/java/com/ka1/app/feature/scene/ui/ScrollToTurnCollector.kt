/*
 * Collects turn ids from a flow and animates the list to the matching turn, converting its
 * position with sceneListIndex, which also receives the reversed flag.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.ka1.app.feature.scene.KaSceneTurn
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollToTurnCollector(
    private val listState: LazyListState,
    private val turns: State<List<KaSceneTurn>>,
    private val reversed: Boolean,
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val list = sceneScreenTurns(turns)
        val idx = list.indexOfFirst { it.id == value }
        // An unknown id gives -1 from indexOfFirst and causes no scroll.
        if (idx >= 0) listState.animateScrollToItem(sceneListIndex(reversed, turns, idx))
    }
}
