/*
 * Groups streaming speech-recognition tokens into sentence events. ingest takes one batch of
 * tokens with a timestamp. It appends final original tokens to the current sentence and final
 * translation tokens to its translation, rebuilds the non-final draft, and emits a Preview. A
 * Sentence event is flushed on an end marker, a speaker change, a run in another language, or new
 * content arriving while the sentence is closed. Terminal punctuation, or an end marker that still
 * awaits a translation, only closes the sentence; the caller must keep calling tick for the grace
 * wait to flush it, and may poll wantsFinalize.
 */
package com.ka1.app.asr

import kotlin.comparisons.compareBy
import kotlin.comparisons.thenByDescending

class KaSonioxSentenceAssembler {

    /**
     * Once curText reaches this many characters and the sentence is not closed, wantsFinalize
     * returns true.
     */
    var maxSentenceChars = 150
    /**
     * Time, in the units of now, that the draft must stay unchanged and no final may arrive before
     * wantsFinalize returns true.
     */
    var stalledDraftSec  = 3.0
    /**
     * Number of consecutive content tokens in another language needed before they start a new
     * sentence.
     */
    var langSwitchRun    = 2
    /**
     * Wait after closing before tick flushes when no translation is expected.
     */
    var punctGrace       = 0.3

    var cloudTranslate   = true
    /**
     * Empty means that every detected language expects a translation.
     */
    var translatableLangs: Set<String> = emptySet()
    /**
     * Wait after closing before tick flushes when a translation is expected.
     */
    var translationGrace = 1.0

    var curText:  String = ""              ; private set
    var curTrans: String = ""              ; private set
    var curLang:  String? = null           ; private set
    /**
     * True when the sentence is complete but held until a grace period or a translation lets it
     * flush.
     */
    var closed: Boolean = false            ; private set
    private var closedAt: Double? = null

    /** Speaker with the most content tokens; ties go to the lower speaker id. */
    val curSpeaker: Int?
        get() = speakerTally.entries
            .maxWithOrNull(compareBy<Map.Entry<Int, Int>> { it.value }.thenByDescending { it.key })
            ?.key
    val hasFinals: Boolean get() = curText.isNotEmpty() || runText.isNotEmpty()
    val hasDraft: Boolean get() = lastDraftText.isNotEmpty()

    private val speakerTally = HashMap<Int, Int>()
    private var runText  = ""
    private var runLang: String? = null
    private var runSpeaker: Int? = null
    private var runCount = 0
    /**
     * Starts true so that the first final token always counts as being at a word boundary.
     */
    private var lastFinalEndedAtBoundary   = true
    private var draftOrig = ""; private var draftTrans = ""
    private var draftLang: String? = null
    private var draftSpeaker: Int? = null
    private var lastDraftText = ""
    private var lastDraftChangedAt: Double? = null
    private var lastFinalAt: Double? = null
    fun reset() {
        curText = ""; curTrans = ""; curLang = null
        speakerTally.clear(); closed = false; closedAt = null
        runText = ""; runLang = null; runCount = 0; runSpeaker = null
        lastFinalEndedAtBoundary = true
        draftOrig = ""; draftTrans = ""; draftLang = null; draftSpeaker = null
        lastDraftText = ""; lastDraftChangedAt = null; lastFinalAt = null
    }

    fun ingest(tokens: List<KaSonioxToken>, now: Double): List<KaSonioxAssemblerEvent> {
        val out = mutableListOf<KaSonioxAssemblerEvent>()
        // The draft fields hold only this batch's non-final tokens, so a batch without drafts
        // clears the draft.
        draftOrig = ""; draftTrans = ""; draftLang = null; draftSpeaker = null

        // Only this token can close the sentence on punctuation: a final '.' followed by a final
        // 'Hi' in the same batch does not close it.
        val lastFinalIdx = tokens.indexOfLast { it.isFinal && !it.isTranslation && !it.isEndMarker }
        for ((i, tk) in tokens.withIndex()) {
            when {
                tk.isEndMarker -> if (hasFinals) {
                    foldRun()
                    // A flush happens only if no translation is due or one has already arrived.
                    // Otherwise the sentence closes and tick flushes it after translationGrace.
                    if (!expectsTranslation || curTrans.trim().isNotEmpty())
                        out.addAll(flush(tk.text))
                    else if (!closed) { closed = true; closedAt = now }
                }
                tk.isFinal -> {
                    lastFinalAt = now
                    if (tk.isTranslation) { curTrans += tk.text; continue }
                    out.addAll(appendFinal(tk, now, chunkEnd = i == lastFinalIdx))
                }
                else -> if (tk.isTranslation) {
                    draftTrans += tk.text
                } else {
                    draftOrig += tk.text
                    tk.language?.let { draftLang = it }
                    if (draftSpeaker == null) draftSpeaker = tk.speaker
                }
            }
        }
        // The change time moves only when the draft text differs, and wantsFinalize measures
        // staleness from it.
        if (draftOrig != lastDraftText) { lastDraftText = draftOrig; lastDraftChangedAt = now }
        val pv = preview()
        if (pv.orig.isNotEmpty()) out.add(KaSonioxAssemblerEvent.Preview(pv))
        return out
    }

    fun tick(now: Double): List<KaSonioxAssemblerEvent> {
        if (!closed) return emptyList()
        val at = closedAt ?: return emptyList()
        // Example: closedAt 5.0, a translation is expected, translationGrace 1.0: at now 5.6
        // nothing is emitted, and at now 6.0 the sentence flushes.
        val wait = if (expectsTranslation) translationGrace else punctGrace
        if (now - at < wait) return emptyList()
        val reason = if (expectsTranslation)
            "宽限到期(等译文${(wait * 1000).toInt()}ms)" else "宽限到期"
        return flush(reason)
    }

    fun wantsFinalize(now: Double): Boolean {
        // Example: stalledDraftSec 3, draft changed at 10.0, last final at 11.0, now 13.5: the
        // draft has been stale for 3.5 but the final is only 2.5 old, so the result is false.
        if (curText.length >= maxSentenceChars && !closed) return true
        if (!hasDraft) return false
        val changed = lastDraftChangedAt ?: return false
        // If no final has ever arrived, only the draft's age counts.
        val quiet = lastFinalAt?.let { now - it } ?: Double.MAX_VALUE
        return (now - changed) >= stalledDraftSec && quiet >= stalledDraftSec
    }

    fun flushFinals(reason: String): List<KaSonioxAssemblerEvent> { foldRun(); return flush(reason) }

    fun preview(): KaSonioxPreview = KaSonioxPreview(
        (curText + runText + draftOrig).trim(),
        (curTrans + draftTrans).trim(),
        curLang ?: draftLang,
        curSpeaker ?: draftSpeaker)

    /**
     * An unknown language is treated as expecting a translation, so the sentence waits for one.
     */
    private val expectsTranslation: Boolean get() = when {
        !cloudTranslate -> false
        curLang == null -> true
        else -> translatableLangs.isEmpty() || curLang in translatableLangs
    }

    private fun appendFinal(tk: KaSonioxToken, now: Double, chunkEnd: Boolean): List<KaSonioxAssemblerEvent> {
        val out = mutableListOf<KaSonioxAssemblerEvent>()
        val content = isContent(tk.text)
        // A closed sentence is flushed before the new content joins, so the new content starts the
        // next sentence.
        if (closed && content) { foldRun(); out.addAll(flush("后句到达")) }
        if (content) {
            val sp = tk.speaker; val cur = curSpeaker
            if (sp != null && cur != null && sp != cur && curText.trim().isNotEmpty()) {
                foldRun(); out.addAll(flush("换人${cur}→${sp}"))
            }
        }
        // A token that continues a word, with no boundary on either side, is never held as a
        // language run.
        val atBoundary = startsAtBoundary(tk.text) || lastFinalEndedAtBoundary

        val lang = tk.language
        if (content && lang != null && curLang != null && lang != curLang) {
            // Tokens in another language are held back until enough of them arrive to switch sentences.
            if (atBoundary || runText.isNotEmpty()) {
                if (runLang == lang) runCount += 1
                // A run in a third language folds the held one into the sentence before it starts.
                else { foldRun(); runLang = lang; runCount = 1 }
                runText += tk.text; runSpeaker = tk.speaker
                lastFinalEndedAtBoundary = endsAtBoundary(tk.text)
                if (runCount >= langSwitchRun) {
                    val keep = runText; val newLang = runLang; val spk = runSpeaker
                    runText = ""; runLang = null; runCount = 0; runSpeaker = null
                    out.addAll(flush("语种$curLang→${newLang ?: "?"}"))
                    curText = keep; curLang = newLang
                    spk?.let { speakerTally[it] = (speakerTally[it] ?: 0) + 1 }
                }
                return out
            }
        }
        // Any token that does not extend the run (punctuation, the same language, or no language)
        // merges the held tokens back, so a switch needs consecutive tokens.
        foldRun()
        curText += tk.text
        lastFinalEndedAtBoundary = endsAtBoundary(tk.text)
        if (curLang == null && content) curLang = lang
        if (content) tk.speaker?.let { speakerTally[it] = (speakerTally[it] ?: 0) + 1 }
        // Closing waits for the grace period rather than flushing, so a translation or trailing
        // tokens can still attach.
        if (chunkEnd && isTerminal(tk.text)) { closed = true; closedAt = now }
        return out
    }

    private fun foldRun() {
        if (runText.isEmpty()) return
        curText += runText
        runSpeaker?.let { speakerTally[it] = (speakerTally[it] ?: 0) + 1 }
        runText = ""; runLang = null; runCount = 0; runSpeaker = null
    }

    private fun flush(reason: String): List<KaSonioxAssemblerEvent> {
        // flush leaves the run fields untouched; callers fold or clear the run first.
        val origText = curText.trim()
        val sentence = KaSonioxSentence(
            origText,
            curTrans.trim(),
            curLang,
            curSpeaker,
            reason,
        )
        curText = ""; curTrans = ""; curLang = null; speakerTally.clear()
        closed = false; closedAt = null
        // Blank original text yields no event, and any held translation is discarded with it.
        return if (origText.isEmpty()) emptyList()
        else listOf(KaSonioxAssemblerEvent.Sentence(sentence))
    }

    companion object {
        fun isTerminal(t: String): Boolean =
            t.trim().lastOrNull()?.let { it in "。！？.!?" } ?: false

        fun startsAtBoundary(t: String): Boolean =
            t.firstOrNull()?.let { it.isWhitespace() || isPunctuation(it) || isCJK(it) } ?: true

        fun endsAtBoundary(t: String): Boolean =
            t.lastOrNull()?.let { it.isWhitespace() || isPunctuation(it) || isCJK(it) } ?: true

        private fun isPunctuation(c: Char): Boolean = when (Character.getType(c).toByte()) {
            Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION, Character.START_PUNCTUATION,
            Character.END_PUNCTUATION, Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION,
            Character.OTHER_PUNCTUATION -> true
            else -> false
        }

        private fun isSymbol(c: Char): Boolean = when (Character.getType(c).toByte()) {
            Character.MATH_SYMBOL, Character.CURRENCY_SYMBOL, Character.MODIFIER_SYMBOL,
            Character.OTHER_SYMBOL -> true
            else -> false
        }

        /** True if the text has at least one character that is not whitespace, punctuation or a symbol. */
        fun isContent(t: String): Boolean =
            t.any { !it.isWhitespace() && !isPunctuation(it) && !isSymbol(it) }

        /** CJK ideographs, kana and Hangul syllables. */
        private fun isCJK(c: Char): Boolean =
            c in '\u4E00'..'\u9FFF' || c in '\u3040'..'\u30FF' || c in '\uAC00'..'\uD7A3'
    }
}
