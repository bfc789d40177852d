package com.ka1.app.vm

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.HistoryItem

data class LocalDialogueRecord(
    val turn: DialogueTurn,
    val history: HistoryItem,
) {
    /** A turn can be translated only when the recognizer attached no note to it. */
    val canTranslate: Boolean get() = turn.recognitionNote == null

    /**
     * Returns the turn unchanged; no translation is applied here.
     */
    val translatingPreview: DialogueTurn get() = turn
}
