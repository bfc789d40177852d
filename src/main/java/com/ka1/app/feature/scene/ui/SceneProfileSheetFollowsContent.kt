/*
 * Renders the follows setting body inside a scene section, handing the palette and the same
 * follows toggle state down unchanged.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.ui.theme.KaPalette

internal class SceneProfileSheetFollowsContent(
    private val p: KaPalette,
    private val follows: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        SceneSection("") {
            SceneFollowsBody(p, follows)
        }
    }
}
