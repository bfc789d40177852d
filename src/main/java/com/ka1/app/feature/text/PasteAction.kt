/*
 * Builds a paste callback that reads the clipboard text, applies it through applyPaste when there
 * is any, and then refreshes whether the clipboard holds text.
 */
package com.ka1.app.feature.text

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun pasteAction(
    clipboard: ClipboardManager,
    model: AppViewModel,
    state: TextModeState,
    keyboard: SoftwareKeyboardController?,
    manager: FocusManager,
    enterIsNewline: Boolean,
    lang: Lang,
    en: Lang,
    clipboardHasTextState: MutableState<Boolean>,
): () -> Unit = {
    val t = clipboard.getText()?.text
    if (!t.isNullOrEmpty()) {
        // Null or empty clipboard text skips applyPaste, but the clipboard-has-text flag below is
        // still refreshed.
        applyPaste(t, state, model, keyboard, manager, enterIsNewline, lang, en)
    }
    clipboardHasTextState.value = clipboard.hasText()
}
