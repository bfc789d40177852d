/*
 * Finds slang in text, measures bracket laughter, and decides by intimacy tier whether an entry
 * may be generated.
 */
package com.ka1.app.feature.scene.core

object KaRuSlangPolicy {

    /**
     * Each entry yields at most one match, from its first form whose normalized text equals a
     * token, so results follow table order.
     */
    fun matches(text: String, table: KaRuSlangTable = KaRuSlangTable.bundledFallback): List<KaRuSlangMatch> {
        val haystack = KaSceneTextMatching.tokens(text).toSet()
        if (haystack.isEmpty()) return emptyList()
        val out = mutableListOf<KaRuSlangMatch>()
        for (entry in table.entries) {
            for (form in entry.forms) {
                if (KaSceneTextMatching.normalized(form) in haystack) {
                    out.add(KaRuSlangMatch(entry, form))
                    break
                }
            }
        }
        return out
    }

    /** Longest run of closing brackets that do not close an earlier '('. */
    fun bracketLaugh(text: String): KaBracketLaugh? {
        // A ')' first closes any pending '(' and only then counts; for example "(x)))" closes one
        // bracket and yields a run of 2, giving intensity 2.
        var open = 0
        var run = 0
        var maxRun = 0
        for (ch in text) {
            when (ch) {
                '(' -> open += 1
                ')' -> {
                    if (open <= 0) {
                        run += 1
                        maxRun = maxOf(maxRun, run)
                        continue
                    } else {
                        open -= 1
                    }
                }
            }
            // Any other character, a '(' or a ')' that closed a bracket ends the current run.
            run = 0
        }
        if (maxRun <= 0) return null
        return KaBracketLaugh(maxRun, laughIntensity(maxRun))
    }

    fun allowsGenerating(entry: KaRuSlangEntry, tier: KaIntimacyTier): Boolean {
        // Mildly rude entries bypass the slang allowance and need Friendly or a higher tier.
        if (entry.register == KaRuSlangRegister.MildlyRude) return tier.allowsMildProfanity
        return when (tier.netSlangAllowance) {
            KaNetSlangAllowance.Forbidden -> false
            KaNetSlangAllowance.CoreOnly -> entry.isCore
            KaNetSlangAllowance.Free -> true
        }
    }

    fun laughIntensity(count: Int): Int = when {
        count < 1 -> 0
        count == 1 -> 1
        count == 2 -> 2
        // Runs of 3 to 5 share intensity 3, and 6 or more give 4.
        3 <= count && count < 6 -> 3
        else -> 4
    }
}
