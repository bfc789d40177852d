package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneIndexEntry

/** State holder through which the configuration page shows sub-pages. */
class SceneSubPageHost {
    /**
     * Null means no sub-page is shown. As observable state, present and dismiss recompose readers.
     */
    var page: SceneSubPage? by mutableStateOf(null)

    var viewModel: KaSceneViewModel? by mutableStateOf(null)

    /** The scenes listed in the switcher. */
    var switcherEntries: List<KaSceneIndexEntry> by mutableStateOf(emptyList())

    /** The id that stands for the current session in the switcher. */
    var currentSessionID: String? by mutableStateOf(null)

    /** The sub-pages' action hooks: switch, delete, create, import and so on. */
    var actions: SceneSubPageActions? = null

    /**
     * Replaces whatever page is shown. With no stack, dismiss leads back to no page, not the
     * previous one.
     */
    fun present(target: SceneSubPage) { page = target }

    fun dismiss() {
        page = null
    }

    val isPresenting: Boolean get() = page != null
}
