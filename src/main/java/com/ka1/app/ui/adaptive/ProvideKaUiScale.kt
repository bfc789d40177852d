package com.ka1.app.ui.adaptive

import androidx.compose.runtime.Composable

/** Wraps the app's content; nothing below reads a UI scale, so [content] runs as it is. */
@Composable
fun ProvideKaUiScale(content: @Composable () -> Unit) {
    ProvideKaUiScaleContent(content)()
}
