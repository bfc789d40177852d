/*
 * Builds a new shell state from an action; SelectMode replaces the mode and keeps reduceMotion
 * unchanged.
 */
package com.ka1.app.feature.home

object HomeShellReducer {
    fun reduce(
        state: HomeShellState,
        action: HomeAction,
    ): HomeShellState {
        return when (action) {
            is HomeAction.SelectMode -> state.copy(mode = action.mode)
        }
    }
}
