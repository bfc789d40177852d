/*
 * Builds a focus listener that records whether the field has focus. When a focus ask is pending
 * and the field gains focus, it resets the text mode state and starts an empty ask.
 */
package com.ka1.app.feature.text

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun focusChangeAction(
    model: AppViewModel,
    lang: Lang,
    en: Lang,
    state: TextModeState,
    focused: MutableState<Boolean>,
    pendingFocusAsk: State<Boolean>,
): (FocusState) -> Unit = { focusState ->
    focused.value = focusState.hasFocus
    if (pendingFocusAsk.value && focusState.hasFocus) {
        // The reset runs only when focus is gained while an ask is pending, and the pending flag
        // is cleared so later focus events do not repeat it.
        state.inFocusAsk = true
        clearState(state)
        state.pendingFocusAsk = false
        model.setInputText("")
        state.echoQueue.clear()
        state.lastInputLen = 0
        syncCounts(state, model, lang, en)
        model.ask("")
    }
}
