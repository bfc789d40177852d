/*
 * Names each full-screen page; Home is the root at depth 0, and every other route sits one level
 * below it.
 */
package com.ka1.app.navigation

import androidx.compose.runtime.Immutable

@Immutable
sealed interface AppRoute {
  data object Home : AppRoute

  data object Login : AppRoute

  data object VoiceClone : AppRoute

  data object LanguagePacks : AppRoute

  data object Purchase : AppRoute

  data object Feedback : AppRoute

  data object Settings : AppRoute

  data object Terms : AppRoute

  data object Privacy : AppRoute
}
