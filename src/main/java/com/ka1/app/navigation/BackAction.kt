/*
 * Results of backAction: ignore the press, leave a sub-page, or close an overlay, with History
 * kept separate.
 */
package com.ka1.app.navigation

import androidx.compose.runtime.Immutable

@Immutable
sealed interface BackAction {
  data object Ignore : BackAction

  data object LeaveSubPage : BackAction

  data object DismissOverlay : BackAction

  data object DismissHistory : BackAction
}
