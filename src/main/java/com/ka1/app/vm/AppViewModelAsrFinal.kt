/*
 * Turns one final speech-recognition result into a committed dialogue turn, after checking that
 * the result still belongs to the current cloud or mode generation. It works out which side spoke
 * and the other dialogue language, then drops blank or lone-symbol text. It shows a non-streaming
 * preview, then translates with the cloud text or the on-device translator. It appends the turn,
 * records history and may auto-play it. It shares the view model's preview, turns and id counter,
 * so currency is checked again after the translation suspends.
 */
package com.ka1.app.vm

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.HistoryItem
import com.ka1.app.core.Lang

/**
 * Handles a final ASR result: updates the preview, translates if needed and appends the dialogue turn.
 */
class AppViewModelAsrFinal(
    private val previewAtFinal: DialogueTurn,
    private val viewModel: AppViewModel,
    private val orig: String,
    private val langCode: String,
    private val spk: Int?,
    private val draft: String,
    private val trans: String,
    private val expected: Int,
) {
    suspend fun run() {
        if (!isCurrent(expected)) return
        var preview: DialogueTurn? = previewAtFinal
        val originOfText = viewModel.speakerOf(orig, langCode)
        val side = viewModel.sideFor(originOfText, spk, alignSlot = true)
        val targetLang = viewModel.otherDialogueLanguage(side)
        val sentence = orig.trim()
        if (sentence.isBlank()) {
            setPreviewIfMine(preview, null)
            return
        }
        // A single non-blank character with no letter or digit, such as ".", is discarded like
        // blank text.
        if (sentence.length < 2 && sentence.none { ch -> ch.isLetterOrDigit() }) {
            setPreviewIfMine(preview, null)
            return
        }
        preview = setPreviewIfMine(
            preview,
            DialogueTurn(id = -1L, speaker = side, speakerNo = viewModel.displaySpk(spk), sourceText = sentence, translation = draft, streaming = false),
        )
        // In cloud mode the returned translation is used as it is when the ASR language agrees with
        // the speaker guess; otherwise the on-device model translates.
        val asrLang = Lang.byCode(langCode)
        // Fallback when the ASR language and the speaker guess disagree about being native: ASR
        // native but guessed foreign gives true != false, so true. An unknown ASR code never
        // forces fallback.
        val needFallback = asrLang != null && ((asrLang == viewModel._native.value) != (originOfText == viewModel._native.value))
        val translated = if (viewModel._cloudMode.value && trans.isNotBlank() && !needFallback) {
            trans
        } else {
            try {
                viewModel.translator.translate(sentence, originOfText, targetLang)
            } catch (_: Throwable) {
                if (isCurrent(expected)) viewModel.showBanner("本地翻译模型未就绪，请联网后重试", true)
                ""
            }
        }
        // Translation may suspend, so the generation can change meanwhile.
        if (!isCurrent(expected)) return
        if (translated.isBlank()) {
            setPreviewIfMine(preview, null)
            return
        }
        // The pre-increment gives each committed turn a fresh id, unlike the preview's -1.
        viewModel._turns.value = viewModel._turns.value + DialogueTurn(
            id = ++viewModel.idSeq,
            speaker = side,
            speakerNo = viewModel.displaySpk(spk),
            sourceText = sentence,
            translation = translated,
            streaming = false,
        )
        setPreviewIfMine(preview, null)

        viewModel.pushHistory(HistoryItem(from = side, to = targetLang, src = sentence, dst = translated))

        // Auto-play only in cloud mode: the target language is the auto-play language, and the
        // language detected in the translation matches it.
        val autoSpeak = viewModel.autoPlayLanguage
        // The translation's detected language must equal the auto-play language.
        val deliveredToMe = autoSpeak != null && Lang.detect(translated, viewModel._native.value, viewModel._foreign.value) == autoSpeak
        if (autoSpeak != null && viewModel._cloudMode.value && autoSpeak == targetLang && deliveredToMe && translated.isNotBlank()) viewModel.playTranslation(translated, autoSpeak)
    }

    private fun isCurrent(expected: Int): Boolean {
        return acceptCloudDialogueCallback(expected, viewModel.modeSwitchGeneration, viewModel._cloudMode.value)
    }

    /**
     * Writes only when the preview is still the same instance as ref and returns the new value so
     * later calls compare against it; otherwise the preview belongs to another result and ref
     * comes back unchanged.
     */
    private fun setPreviewIfMine(ref: DialogueTurn?, value: DialogueTurn?): DialogueTurn? {
        if (!isCurrent(expected) || viewModel._preview.value !== ref) return ref
        viewModel._preview.value = value
        return value
    }
}
