/*
 * Provides row-scoped composable content that renders a fixed text label on one line.
 */
package com.ka1.app.feature.packs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver fits a Material3 button's content slot.
 */
internal val deletePackButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(text = "\u5220\u9664", maxLines = 1)
}
