/*
 * Renders the context drawer's hint as small text in the palette's secondary color, looked up by
 * the scene.context.hint key each time it composes; calling an instance with a LazyItemScope draws
 * it.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType

/** The hint line of the context drawer. */
internal class SceneContextHint(private val palette: KaPalette) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = KaSceneText.t("scene.context.hint"),
            color = palette.textSecondary,
            fontSize = KaType.sm,
        )
    }
}
