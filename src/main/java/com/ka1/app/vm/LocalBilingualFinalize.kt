/*
 * Finishes a local capture by translating its record offline, then, if the token is still
 * accepted, inserts the turn, pushes history, shows any error banner and clears the matching
 * preview.
 */
package com.ka1.app.vm

import com.ka1.app.core.DialogueTurn

internal suspend fun localBilingualFinalize(model: AppViewModel, record: LocalDialogueRecord, mine: DialogueTurn, token: LocalDialogueCapture) {
    // Checking first means a stale capture never spends time on offline translation.
    if (!AppViewModel.acceptsLocalFinal(model, token)) return
    val completion = finalizeLocalDialogueRecord(record) { text, from, to ->
        model.translator.translateOffline(text, from, to)
    }
    // The capture may have been superseded while translating; re-check before publishing.
    if (!AppViewModel.acceptsLocalFinal(model, token)) return
    val record = completion.record
    model._turns.value = insertDialogueTurnByReceipt(model._turns.value, record.turn)
    model.pushHistory(record.history)
    completion.errorMessage?.let { model.showBanner(it, error = true) }
    model._preview.value = clearCompletedLocalPreview(model._preview.value, mine)
}
