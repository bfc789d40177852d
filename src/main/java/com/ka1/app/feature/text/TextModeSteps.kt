package com.ka1.app.feature.text

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

/** Milliseconds per echoed answer character. */
private const val ECHO_MS_PER_CHAR = 12L

/** Drops the echoed answer and whatever was still queued for it. */
internal fun clearState(state: TextModeState) {
    state.echoQueue.clear()
    state.shown = ""
    state.answer = ""
}

/** Counts the field's text and detects its direction between the pair [lang] and [en]. */
internal fun syncCounts(state: TextModeState, model: AppViewModel, lang: Lang, en: Lang) {
    val text = model.textInput.value
    state.lastInputLen = text.length
    if (text.isNotEmpty()) state.inFocusAsk = false
    val from = Lang.detect(text, lang, en)
    state.from = from
    state.to = if (from == lang) en else lang
}

/**
 * The text mode's keyboard button: raises the keyboard on the field, or, when the field already
 * has focus, closes it and asks the text at once, so it lands in history; the next focus then
 * starts a fresh question.
 */
internal fun focusTextField(
    keyboard: SoftwareKeyboardController,
    focusManager: FocusManager,
    model: AppViewModel,
    state: TextModeState,
    lang: Lang,
    en: Lang,
    now: State<Long?>,
) {
    if (!state.focused.value) {
        state.focusRequester.requestFocus()
        keyboard.show()
        return
    }
    keyboard.hide()
    focusManager.clearFocus()
    val text = model.textInput.value
    model.ask(text)
    syncCounts(state, model, lang, en)
    state.pendingFocusAsk = text.isNotBlank()
    state.lastTick = now.value ?: state.lastTick
}

/**
 * Puts pasted text into the field. Where Enter sends rather than breaks the line, a paste is asked
 * at once, like a typed text sent with Enter.
 */
internal fun applyPaste(
    text: String,
    state: TextModeState,
    model: AppViewModel,
    keyboard: SoftwareKeyboardController?,
    manager: FocusManager,
    enterIsNewline: Boolean,
    lang: Lang,
    en: Lang,
) {
    if (enterIsNewline) {
        model.setInputText(text)
    } else {
        keyboard?.hide()
        manager.clearFocus()
        model.ask(text)
        state.pendingFocusAsk = true
    }
    syncCounts(state, model, lang, en)
}

/**
 * Points the echo at the current answer: the settled lines once there are any, else the sentence
 * still in progress. An answer that does not continue what is shown restarts the echo; while
 * a new answer is being generated the old one stays up.
 */
internal fun stepAnswer(
    pendingAnswerSentence: String,
    isGenerating: Boolean,
    lang: Lang?,
    en: Lang?,
    state: TextModeState,
    finalizedAnswerLines: List<String>,
    now: State<Long?>,
) {
    val answer = finalizedAnswerLines.ifEmpty { listOf(pendingAnswerSentence) }
        .filter { it.isNotBlank() }
        .joinToString("\n")
    if (answer == state.answer || (isGenerating && answer.isEmpty())) return
    state.answer = answer
    if (!answer.startsWith(state.shown)) state.shown = ""
    state.echoQueue.clear()
    state.echoQueue.addAll(answer.substring(state.shown.length).asIterable())
    state.lastTick = now.value ?: 0L
}

/**
 * One echo frame: moves as many queued characters as the time since the last frame allows (at
 * least one) into the shown answer, and resyncs the counts when the field changed meanwhile.
 */
internal fun tickState(state: TextModeState, model: AppViewModel?, lang: Lang?, en: Lang?, now: State<Long?>) {
    val t = now.value ?: return
    val n = ((t - state.lastTick) / ECHO_MS_PER_CHAR).toInt().coerceIn(1, maxOf(1, state.echoQueue.size))
    state.lastTick = t
    if (state.echoQueue.isNotEmpty()) {
        state.shown += buildString { repeat(minOf(n, state.echoQueue.size)) { append(state.echoQueue.removeFirst()) } }
    }
    if (model != null && lang != null && en != null && model.textInput.value.length != state.lastInputLen) {
        syncCounts(state, model, lang, en)
    }
}
