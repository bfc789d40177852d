package com.ka1.app.ui.adaptive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

/** The window's size class for the screens below; defaults to a phone in portrait. */
val LocalKaUiScale = staticCompositionLocalOf { KaUiScale() }

/** Provides the [KaUiScale] of the current window to [content]. */
@Composable
fun ProvideKaUiScale(content: @Composable () -> Unit) {
    val config = LocalConfiguration.current
    val profile = resolveWindowProfile(config.screenWidthDp, config.screenHeightDp, config.fontScale)
    val scale = KaUiScale(widthDp = config.screenWidthDp, heightDp = config.screenHeightDp, widthClass = profile.width)
    // Called directly: a class with a composable function supertype cannot stand in as a lambda.
    CompositionLocalProvider(LocalKaUiScale provides scale) { ProvideKaUiScaleContent(content)() }
}
