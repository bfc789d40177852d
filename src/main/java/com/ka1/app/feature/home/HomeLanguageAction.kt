/*
 * Closed set of language actions: a swap, or choosing a specific Lang as the source or target.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.Lang

sealed interface HomeLanguageAction {
  data object Swap : HomeLanguageAction

  data class SelectSource(val language: Lang) : HomeLanguageAction

  data class SelectTarget(val language: Lang) : HomeLanguageAction
}
