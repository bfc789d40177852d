/*
 * Finds the word memos a text mentions and picks memos for prompts. The hits method drives both:
 * conflicts keeps only Avoid hits, and promptMemos passes every memo in list order up to the
 * threshold but only hit memos above it.
 */
package com.ka1.app.feature.scene.core

object KaWordMemoPolicy {
    /** Above this many memos, only memos matched by the text are used for prompts. */
    const val fullInjectionThreshold = 30

    fun hits(text: String, memos: List<KaWordMemo>): List<KaWordMemoHit> {
        val normalizedText = KaSceneTextMatching.normalized(text)
        if (normalizedText.isEmpty()) return emptyList()
        val result = mutableListOf<KaWordMemoHit>()
        for (memo in memos) {
            for (term in memo.terms) {
                val normalizedTerm = KaSceneTextMatching.normalized(term)
                if (normalizedTerm.isEmpty()) continue
                // Terms with a CJK ideograph match as plain substrings; all other terms must stand
                // as whole words.
                val requireBoundary = !KaSceneTextMatching.containsCJK(normalizedTerm)
                if (KaSceneTextMatching.contains(normalizedTerm, normalizedText, requireBoundary)) {
                    result.add(KaWordMemoHit(memo, term))
                    // Stops at the first matching term, so each memo yields at most one hit.
                    break
                }
            }
        }
        return result
    }

    fun conflicts(text: String, memos: List<KaWordMemo>): List<KaWordMemoHit> =
        hits(text, memos).filter { it.memo.kind == KaWordMemoKind.Avoid }

    fun promptMemos(
        text: String,
        memos: List<KaWordMemo>,
        limit: Int = 12,
    ): List<KaWordMemo> {
        val candidates =
            if (memos.size <= fullInjectionThreshold) {
                memos
            } else {
                hits(text, memos).map { it.memo }
            }
        // A negative limit gives an empty list.
        return candidates.take(limit.coerceAtLeast(0))
    }
}
