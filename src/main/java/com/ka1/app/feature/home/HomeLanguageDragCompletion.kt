/*
 * Possible outcomes of a released language drag, picked by resolveHomeLanguageDragCompletion.
 */
package com.ka1.app.feature.home

internal enum class HomeLanguageDragCompletion {
  SettleWithoutCommit,
  AnimateSwapThenCommit,
  CommitImmediately,
}
