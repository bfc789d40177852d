/*
 * Shows the torch toggle as a white icon whose glyph, spoken label and opacity all follow one
 * flag.
 */
package com.ka1.app.feature.photo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FlashOff
import androidx.compose.material.icons.rounded.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun AnimatedTorchIcon(torchEnabled: Boolean) {
    Icon(
        imageVector = if (torchEnabled) Icons.Rounded.FlashOn else Icons.Rounded.FlashOff,
        contentDescription = if (torchEnabled) "关闭闪光灯" else "打开闪光灯",
        tint = Color.White.copy(alpha = if (torchEnabled) 1f else 0.65f)
    )
}
