/*
 * Bundles every argument sceneScreenItems needs into one function object, so the list content can
 * be passed anywhere a (LazyListScope) -> Unit is expected.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import com.ka1.app.feature.scene.KaSceneTurn
import com.ka1.app.feature.scene.KaSceneViewModel

class SceneScreenListContent(
    private val enabled: Boolean,
    private val onOpen: () -> Unit,
    private val turns: State<List<KaSceneTurn>>,
    private val model: KaSceneViewModel,
    private val reversed: Boolean,
    private val onLogin: () -> Unit,
    private val onTopUp: () -> Unit,
    private val onClose: () -> Unit,
    private val itemContent: @Composable LazyItemScope.() -> Unit,
    private val sessionId: String,
    private val clipboard: ClipboardManager,
    private val selectedId: State<String?>,
) : (LazyListScope) -> Unit {

    /**
     * Arguments follow sceneScreenItems' parameter order with the scope last; turns and selectedId
     * stay State objects, so their values are read when sceneScreenItems reads them, not when this
     * object is built.
     */
    override fun invoke(scope: LazyListScope) = sceneScreenItems(
        enabled, onOpen, turns, model,
        reversed, onLogin, onTopUp, onClose, itemContent,
        sessionId, clipboard, selectedId, scope,
    )
}
