/*
 * Picks the newest non-blank texts that fit both an entry cap and a grapheme cap, returning them
 * in their original order.
 */
package com.ka1.app.feature.scene.core

object KaSceneContextBudgetPolicy {

    const val defaultMaxEntries = 12

    const val defaultMaxChars = 1200

    /** From the end backwards; the entry count comes first, graphemes second. */
    fun select(
        texts: List<String>,
        maxEntries: Int = defaultMaxEntries,
        maxChars: Int = defaultMaxChars,
    ): List<String> {
        // Non-positive limits select nothing.
        if (maxEntries <= 0 || maxChars <= 0) return emptyList()

        val picked = mutableListOf<String>()
        var chars = 0
        for (raw in texts.asReversed()) {
            val text = raw.trim()
            if (text.isEmpty()) continue
            if (picked.size >= maxEntries) break
            chars += KaSceneGraphemes.count(text)
            // The total already includes the text that overflows, so selection stops there instead
            // of skipping to smaller older texts; with maxChars 10 and texts of 4 then 8
            // graphemes, only the 8 is kept.
            if (chars > maxChars) break
            picked.add(text)
        }
        // Reversed back so the oldest picked text comes first.
        return picked.asReversed()
    }
}
