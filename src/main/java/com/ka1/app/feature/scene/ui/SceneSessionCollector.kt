/*
 * Receives session states from a flow and mirrors each one into the shell header. The title comes
 * from the header policy, which gets the peer profile, the custom title and the preset's
 * translated title.
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.KaSceneSessionState
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.titleKey
import com.ka1.app.feature.scene.core.KaSceneHeaderPolicy
import kotlinx.coroutines.flow.FlowCollector

internal class SceneSessionCollector(
    private val shell: KaSceneShellState,
) : FlowCollector<KaSceneSessionState> {

    override suspend fun emit(state: KaSceneSessionState) {
        shell.setTitle(
            KaSceneHeaderPolicy.title(
                state.peerProfile,
                state.customTitle,
                KaSceneText.t(state.preset.titleKey),
            ),
        )
        // Every state overwrites both the title and the intimacy, so the shell shows the most
        // recently collected state.
        shell.setIntimacy(state.resolvedIntimacy.value)
    }
}
