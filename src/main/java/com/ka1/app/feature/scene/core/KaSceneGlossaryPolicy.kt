package com.ka1.app.feature.scene.core

/** Resolves slang matches in scene texts to glossary entries. */
object KaSceneGlossaryPolicy {

    /**
     * Collect glossary entries matched in the source texts, deduped by id, in
     * match order.
     */
    fun collect(sourceTexts: List<String>, table: KaRuSlangTable = KaRuSlangTable.bundledFallback): List<KaRuSlangEntry> {
        val seen = HashSet<String>()
        val entries = ArrayList<KaRuSlangEntry>()
        for (text in sourceTexts) {
            for (match in KaRuSlangPolicy.matches(text, table)) {
                // HashSet.add is false for a seen id, so the first match keeps its place and later
                // texts never reorder entries.
                if (seen.add(match.entry.id)) entries += match.entry
            }
        }
        return entries
    }

    /** Case-insensitive filter over forms, full text and localized gloss. */
    fun filter(entries: List<KaRuSlangEntry>, query: String, language: String = "zh"): List<KaRuSlangEntry> {
        val q = query.trim().lowercase()
        // A blank query returns the input list itself, unfiltered.
        if (q.isEmpty()) return entries
        return entries.filter { entry ->
            entry.forms.any { it.lowercase().contains(q) } ||
                (entry.full?.lowercase()?.contains(q) == true) ||
                entry.localizedGloss(language).lowercase().contains(q)
        }
    }
}
