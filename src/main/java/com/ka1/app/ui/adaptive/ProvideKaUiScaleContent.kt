/*
 * Wraps a composable lambda in a class instance whose invoke just runs it.
 */
package com.ka1.app.ui.adaptive

import androidx.compose.runtime.Composable

internal class ProvideKaUiScaleContent(
    private val content: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = content()
}
