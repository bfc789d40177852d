package com.ka1.app.feature.listen

/**
 * Joins the settled text and the in-flight live sentence (blank line between
 * them), then splits the result into paragraphs at the blank-line boundaries,
 * each sliced into a settled run and the active live run.
 *
 * Everything before the end of [settled] is settled; everything after it is
 * active. When [live] is blank, all text is settled.
 */
fun listenParagraphs(settled: String, live: String = ""): List<List<ListenTextRun>> {
    val joined = if (live.isBlank()) settled else joinSentences(settled, live)
    if (joined.isEmpty()) return emptyList()
    // Offset in joined where active text starts. Example: settled "A\n\nB", live "C" gives joined
    // "A\n\nB\n\nC" and offset 4, so A and B are settled and C is active.
    val activeStart = if (live.isBlank()) joined.length else settled.length
    val paragraphs = mutableListOf<List<ListenTextRun>>()
    var paragraphStart = 0
    while (true) {
        val sep = joined.indexOf(LISTEN_PARAGRAPH_JOINER, paragraphStart)
        val end = if (sep < 0) joined.length else sep
        val runs = mutableListOf<ListenTextRun>()
        // Clamps the start of the active text to this paragraph.
        val cut = activeStart.coerceIn(paragraphStart, end)
        if (cut > paragraphStart) {
            runs += ListenTextRun(joined.substring(paragraphStart, cut), muted = false)
        }
        if (end > cut) {
            runs += ListenTextRun(joined.substring(cut, end), muted = true)
        }
        // An empty paragraph between two adjacent joiners adds an empty run list.
        paragraphs += runs
        if (sep < 0) break
        paragraphStart = sep + LISTEN_PARAGRAPH_JOINER.length
    }
    return paragraphs
}

/** Separator placed between joined sentences and used to split paragraphs. */
internal const val LISTEN_PARAGRAPH_JOINER = "\n\n"

/**
 * Joins a freshly recognized [segment] onto the running [head] text, adding
 * the blank-line paragraph gap before the trimmed new text.
 */
fun joinSentences(head: String, segment: String): String {
    if (segment.isBlank()) return head
    // A blank head gets no leading joiner, so the first sentence starts the text.
    return if (head.isBlank()) segment.trim() else head + LISTEN_PARAGRAPH_JOINER + segment.trim()
}

fun List<ListenEntry>.hasMeaningfulListenEntries(): Boolean = any { entry ->
    entry.source.isNotBlank() || entry.translated.isNotBlank()
}

/**
 * Wraps from ExtraLarge back to Small.
 */
fun ListenFontScale.next(): ListenFontScale = when (this) {
    ListenFontScale.Small -> ListenFontScale.Standard
    ListenFontScale.Standard -> ListenFontScale.Large
    ListenFontScale.Large -> ListenFontScale.ExtraLarge
    ListenFontScale.ExtraLarge -> ListenFontScale.Small
}
