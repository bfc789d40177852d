package com.ka1.app.feature.scene.core

/**
 * Pure checks for memo editing.
 *
 * Splits memo text into a term list and joins it back, and decides whether saving or adding is
 * allowed. Pure logic, independent of the UI layer.
 */
object KaSceneMemoEditPolicy {

    /**
     * Term separators (ideographic comma, comma, full-width comma, semicolon, full-width semicolon,
     * newline, tab, space).
     */
    private val separators = setOf('、', ',', '，', ';', '；', '\n', '\t', ' ')

    /**
     * Splits the text into terms at the separators. Surrounding whitespace is trimmed; empty terms
     * and duplicates are dropped.
     */
    fun parseTerms(text: String): List<String> {
        val terms = mutableListOf<String>()
        val current = StringBuilder()

        fun flush() {
            val term = current.toString().trim()
            current.setLength(0)
            // Adjacent separators or whitespace-only runs give empty terms, skipped here.
            if (term.isEmpty()) return
            // Exact, case-sensitive match keeps first-seen order: "a、、b,a" yields ["a", "b"].
            if (term in terms) return // Exact duplicates are dropped.
            terms += term
        }

        for (char in text) {
            if (char in separators) {
                flush()
            } else {
                current.append(char)
            }
        }
        // Final flush is needed; otherwise text after the last separator is dropped.
        flush()
        return terms
    }

    /** Joins the terms with the ideographic comma. */
    fun joinTerms(terms: List<String>): String = terms.joinToString("、")

    /** Whether saving is possible (at least one term). */
    fun canSave(text: String): Boolean = parseTerms(text).isNotEmpty()

    /**
     * Whether adding is possible (the current count is below the limit of 200).
     */
    fun canAdd(currentCount: Int): Boolean = currentCount < KaSceneSettingsPolicy.wordMemoLimit
}
