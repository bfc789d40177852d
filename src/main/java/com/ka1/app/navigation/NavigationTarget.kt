/*
 * What navigationTarget resolves a string to: either a full-screen route or an overlay.
 */
package com.ka1.app.navigation

import androidx.compose.runtime.Immutable

@Immutable
sealed interface NavigationTarget {
  data class Route(val route: AppRoute) : NavigationTarget

  data class Overlay(val overlay: AppOverlay) : NavigationTarget
}
