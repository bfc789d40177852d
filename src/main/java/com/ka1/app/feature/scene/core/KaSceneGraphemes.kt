/*
 * Counts and clips text by user-perceived characters from BreakIterator rather than UTF-16 units,
 * so cuts land on character boundaries.
 */
package com.ka1.app.feature.scene.core

import java.text.BreakIterator

/** Grapheme counting and clipping via BreakIterator. */
object KaSceneGraphemes {
    fun count(text: String): Int {
        if (text.isEmpty()) return 0
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text)
        var n = 0
        // Each next() moves one boundary, so the steps before DONE equal the grapheme count.
        while (iterator.next() != BreakIterator.DONE) n++
        return n
    }

    fun clip(text: String, limit: Int): String {
        if (limit <= 0) return ""
        if (text.isEmpty()) return text
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text)
        var count = 0
        var end: Int
        // Advance to the boundary after the limit-th grapheme.
        do {
            end = iterator.next()
            // Text shorter than limit graphemes is returned whole.
            if (end == BreakIterator.DONE) return text
        } while (++count < limit)
        // For "abc" with limit 2, end is 2, giving "ab".
        return if (end < text.length) text.substring(0, end) else text
    }
}
