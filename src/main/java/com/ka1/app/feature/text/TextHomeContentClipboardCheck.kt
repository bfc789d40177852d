package com.ka1.app.feature.text

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope

// Effect body that refreshes whether the clipboard currently holds text.
internal fun TextHomeContentClipboardCheck(
    clipboard: ClipboardManager,
    clipboardHasTextState: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    clipboardHasTextState.value = clipboard.hasText()
}
