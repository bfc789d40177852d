/*
 * Tears down Scene mode when its composition effect is disposed. It closes the session that is
 * still open, disposes the host's view model, resets the shell header and drops the shell and
 * store callbacks.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaSceneStore

internal class SceneModeDisposer(
    private val host: SceneSubPageHost,
    private val shell: KaSceneShellState,
    private val store: KaSceneStore,
    private val openSessionState: MutableState<String?>,
) : DisposableEffectResult {

    override fun dispose() {
        // The id is read when dispose runs, so the session that is open at that moment is the one
        // closed.
        val id = openSessionState.value

        if (id != null) store.closeSession(id)

        host.viewModel?.dispose()

        shell.setHasSession(false)
        shell.setTitle(null)
        shell.setIntimacy(null)

        shell.onMenu = null
        shell.onOpenMemo = null
        shell.onOpenGlossary = null
        shell.onOpenContext = null

        store.onContentCleared = null
    }
}
