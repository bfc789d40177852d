/*
 * Wraps focusTextField in a no-argument callback that captures the keyboard controller, focus
 * manager, view model, text state, languages and current-time state for later use.
 */
package com.ka1.app.feature.text

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun focusTextFieldAction(
    controller: SoftwareKeyboardController,
    manager: FocusManager,
    model: AppViewModel,
    state: TextModeState,
    lang: Lang,
    en: Lang,
    now: State<Long?>,
): () -> Unit = {
    focusTextField(controller, manager, model, state, lang, en, now)
}
