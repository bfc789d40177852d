/*
 * Lists the layers that can cover the current route; None means nothing is shown.
 */
package com.ka1.app.navigation

import androidx.compose.runtime.Immutable

@Immutable
sealed interface AppOverlay {
  data object None : AppOverlay

  data object History : AppOverlay

  data object Mine : AppOverlay

  data object Camera : AppOverlay
}
