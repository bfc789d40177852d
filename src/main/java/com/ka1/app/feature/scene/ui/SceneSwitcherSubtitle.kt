/*
 * Renders the switcher's subtitle as small text in the palette's secondary color, formatting the
 * scene.switcher.subtitle string with max as its only argument; for max = 5 it is given "5".
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType

/** Subtitle line: shows the maximum number of scenes. */
internal class SceneSwitcherSubtitle(
    private val max: Int,
    private val palette: KaPalette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = KaSceneText.t("scene.switcher.subtitle", max.toString()),
            color = palette.textSecondary,
            fontSize = KaType.sm,
        )
    }
}
