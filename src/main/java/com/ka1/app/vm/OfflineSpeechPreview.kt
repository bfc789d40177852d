/*
 * Publishes interim recognized text as the preview turn, but only while the token still owns the
 * local capture.
 */
package com.ka1.app.vm

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang

internal suspend fun offlineSpeechPreview(model: AppViewModel, side: Lang, text: String, token: LocalDialogueCapture) {
    if (!AppViewModel.ownsLocalCapture(model, token)) return
    model._preview.value = DialogueTurn(-1, side, null, text, "", true)
}
