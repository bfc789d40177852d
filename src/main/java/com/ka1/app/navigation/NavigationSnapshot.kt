/*
 * Holds the current route and overlay together; the defaults give Home with no overlay.
 */
package com.ka1.app.navigation

import androidx.compose.runtime.Immutable

@Immutable
data class NavigationSnapshot(
    val route: AppRoute = AppRoute.Home,
    val overlay: AppOverlay = AppOverlay.None,
)
