package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneIndexEntry

/** 配置页展示二级页的状态宿主. */
class SceneSubPageHost {
    /**
     * Null means no sub-page is shown. As observable state, present and dismiss recompose readers.
     */
    var page: SceneSubPage? by mutableStateOf(null)

    var viewModel: KaSceneViewModel? by mutableStateOf(null)

    /** 切换器中展示的场景列表. */
    var switcherEntries: List<KaSceneIndexEntry> by mutableStateOf(emptyList())

    /** 切换器中代表当前会话的 id. */
    var currentSessionID: String? by mutableStateOf(null)

    /** 二级页的动作钩:切换/删除/新建/导入等. */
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
