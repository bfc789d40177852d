/*
 * Renders the language swap body inside a scene section, using languages already resolved for the
 * current swap choice and the swap toggle state.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.core.Lang
import com.ka1.app.ui.theme.KaPalette

internal class SceneProfileSheetSectionContent(
    private val p: KaPalette,
    private val myLang: Lang,
    private val peerLang: Lang,
    private val wantsSwap: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        SceneSection("") {
            SceneSwapBody(p, myLang, peerLang, wantsSwap)
        }
    }
}
