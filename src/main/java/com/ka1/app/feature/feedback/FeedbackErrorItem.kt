/*
 * Lazy-list item that renders a single error message unchanged, as extra-small text in the
 * palette's danger color.
 */
package com.ka1.app.feature.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType

@Composable
internal fun LazyItemScope.FeedbackErrorItem(
    message: String,
    palette: KaPalette,
) {
    Text(
        message,
        color = palette.danger,
        fontSize = KaType.xs,
    )
}
