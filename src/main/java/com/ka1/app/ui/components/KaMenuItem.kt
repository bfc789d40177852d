package com.ka1.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One menu row: a label, an optional leading [icon], and what happens on tap.
 *
 * @param text the row label.
 * @param onClick invoked when the row is tapped.
 * @param icon optional leading glyph; `null` renders a text-only row.
 * @param danger when true, the row is shown as a destructive action.
 * @param enabled false disables the row.
 * @param testTag optional tag for UI tests.
 */
data class KaMenuItem(
    val text: String,
    val onClick: () -> Unit,
    val icon: ImageVector? = null,
    val danger: Boolean = false,
    val enabled: Boolean = true,
    val testTag: String? = null,
)
