package com.ka1.app.vm

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import kotlinx.coroutines.CancellationException

/**
 * Translates a recognized on-device utterance into its final record. A record with a recognition
 * note keeps its text untranslated; a failed translation keeps the source and returns the message.
 */
suspend fun finalizeLocalDialogueRecord(
    record: LocalDialogueRecord,
    translate: suspend (String, Lang, Lang) -> String,
): LocalDialogueCompletion {
    val done = record.turn.copy(streaming = false)
    if (!record.canTranslate) return LocalDialogueCompletion(record.copy(turn = done))
    return try {
        val translated = translate(done.sourceText, record.history.from, record.history.to)
        LocalDialogueCompletion(record.copy(turn = done.copy(translation = translated), history = record.history.copy(dst = translated)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LocalDialogueCompletion(record.copy(turn = done), e.message ?: "本地翻译失败")
    }
}

/** Places [turn] by its receipt id, so a slow translation does not land after later turns. */
fun insertDialogueTurnByReceipt(turns: List<DialogueTurn>, turn: DialogueTurn): List<DialogueTurn> {
    val rest = turns.filter { it.id != turn.id }
    val at = rest.indexOfFirst { it.id > turn.id }.let { if (it < 0) rest.size else it }
    return rest.subList(0, at) + turn + rest.subList(at, rest.size)
}

/** Clears the preview only while it is still the one this utterance showed. */
fun clearCompletedLocalPreview(preview: DialogueTurn?, mine: DialogueTurn): DialogueTurn? =
    if (preview === mine) null else preview
