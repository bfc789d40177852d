package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneIndexEntry

/** Bottom note: shows how many scenes can be opened against the maximum. */
internal class SceneSwitcherCountNote(
    private val entries: List<KaSceneIndexEntry>,
    private val max: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only openable entries count, so count can be below entries.size. With no entries it
        // shows 0 against max.
        val count = entries.count { it.isOpenable }
        SceneNote(KaSceneText.t("scene.switcher.count", count.toString(), max.toString()))
    }
}
