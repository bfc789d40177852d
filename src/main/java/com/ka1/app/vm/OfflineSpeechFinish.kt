/*
 * Acts only for the owning capture: clears the preview, then hands the turn to finishOfflineTurn.
 */
package com.ka1.app.vm

import com.ka1.app.core.Lang

internal suspend fun offlineSpeechFinish(model: AppViewModel, side: Lang, token: LocalDialogueCapture) {
    if (!AppViewModel.ownsLocalCapture(model, token)) return
    model._preview.value = null
    model.finishOfflineTurn(side, token)
}
