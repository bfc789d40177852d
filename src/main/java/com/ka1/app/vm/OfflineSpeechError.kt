/*
 * Acts only for the owning capture: clears the mic level, active side and preview, then shows an
 * error banner.
 */
package com.ka1.app.vm

internal suspend fun offlineSpeechError(model: AppViewModel, message: String, token: LocalDialogueCapture) {
    if (!AppViewModel.ownsLocalCapture(model, token)) return
    model.resetMicrophoneLevel()
    model._offlinePttSide.value = null
    model._preview.value = null
    model.showBanner(message, error = true)
}
