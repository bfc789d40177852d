/*
 * Normalizes text by lowercasing and folding ё into е, then answers three questions on it: does it
 * hold CJK ideographs, does a needle occur in it (optionally only as a whole word), and what word
 * tokens it splits into. The contains method compares characters exactly, so both sides must be
 * normalized first.
 */
package com.ka1.app.feature.scene.core

/** Matching of scene texts and memos (EN + CJK + Ё/Е). */
object KaSceneTextMatching {
    fun normalized(text: String): String {
        // Lowercasing first turns Ё into ё, so the next replace folds both cases into е.
        var s = text.lowercase()
        s = s.replace('\u0451', '\u0435')
        return s
    }

    /**
     * Only letters and digits count, so underscores, apostrophes and hyphens all end a word:
     * "don't" gives "don" and "t".
     */
    fun isWordCharacter(c: Char): Boolean = c.isLetterOrDigit()

    /** The CJK Unified Ideographs, Extension A and Compatibility Ideographs ranges. */
    fun containsCJK(text: String): Boolean {
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val isCjk =
                (cp in 0x4E00..0x9FFF) ||
                    (cp in 0x3400..0x4DBF) ||
                    (cp in 0xF900..0xFAFF)
            if (isCjk) return true
            // Steps by code point, so a surrogate pair is read as one character.
            i += Character.charCount(cp)
        }
        return false
    }

    fun contains(needle: String, haystack: String, requireWordBoundary: Boolean): Boolean {
        if (needle.isEmpty() || haystack.length < needle.length) return false
        var searchStart = 0
        while (searchStart + needle.length <= haystack.length) {
            val idx = haystack.indexOf(needle, searchStart)
            if (idx < 0) return false
            if (!requireWordBoundary) return true
            val prefixOk = idx == 0 || !isWordCharacter(haystack[idx - 1])
            val suffixIndex = idx + needle.length
            val suffixOk = suffixIndex >= haystack.length || !isWordCharacter(haystack[suffixIndex])
            if (prefixOk && suffixOk) return true
            // Retries one past a rejected hit. For needle "cat" in "concat cat", the hit at 3
            // fails because n comes before it, and the hit at 7 succeeds with a space before and
            // the end after.
            searchStart = idx + 1
        }
        return false
    }

    fun tokens(text: String): List<String> {
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        val normalized = normalized(text)
        for (c in normalized) {
            if (isWordCharacter(c)) {
                cur.append(c)
            } else if (cur.isNotEmpty()) {
                out.add(cur.toString())
                cur.setLength(0)
            }
        }
        // Flushes a word that runs to the end.
        if (cur.isNotEmpty()) out.add(cur.toString())
        return out
    }
}
