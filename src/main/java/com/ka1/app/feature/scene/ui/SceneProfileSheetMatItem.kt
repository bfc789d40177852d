/*
 * Lazy-list item for the mat setting, wrapping the mat content in a card block captioned by a
 * localized hint.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.ui.theme.KaPalette

internal class SceneProfileSheetMatItem(
    private val p: KaPalette,
    private val mat: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SceneCardBlock(KaSceneText.t("scene.profile.mat.hint")) {
            // The same MutableState object reaches the mat body through the content wrapper.
            SceneProfileSheetMatContent(p, mat)()
        }
    }
}
