/*
 * Lazy-list item showing a localized subtitle in the secondary text color at the small type size.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType

internal class SceneProfileSheetSubtitleItem(
    private val mode: SceneProfileMode,
    private val p: KaPalette
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only Scene mode uses the scene subtitle key. Every other mode falls back to the
        // my-profile subtitle.
        Text(KaSceneText.t(if (mode == SceneProfileMode.Scene) "scene.profile.subtitle" else "scene.my_profile.subtitle"), color = p.textSecondary, fontSize = KaType.sm)
    }
}
