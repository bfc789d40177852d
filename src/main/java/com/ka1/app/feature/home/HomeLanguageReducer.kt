/*
 * Applies a home language action to the state and returns a new state, so that source and target
 * never end up equal.
 */
package com.ka1.app.feature.home

object HomeLanguageReducer {
    /**
     * Picking the language already on the other side swaps the sides, e.g. source ZH, target EN
     * with SelectSource(EN) gives source EN, target ZH.
     */
    fun reduce(state: HomeLanguageState, action: HomeLanguageAction): HomeLanguageState = when (action) {
        is HomeLanguageAction.SelectSource -> if (action.language == state.target) HomeLanguageState(action.language, state.source) else state.copy(source = action.language)
        is HomeLanguageAction.SelectTarget -> if (action.language == state.source) HomeLanguageState(state.target, action.language) else state.copy(target = action.language)
        HomeLanguageAction.Swap -> HomeLanguageState(state.target, state.source)
    }
}
