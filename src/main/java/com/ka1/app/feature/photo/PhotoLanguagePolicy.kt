package com.ka1.app.feature.photo

import com.ka1.app.core.Lang

internal object PhotoLanguagePolicy {
    const val MIN_BEST_CONFIDENCE = 0.30f
    const val MIN_PREFERRED_CONFIDENCE = 0.10f
    const val MAX_HYPOTHESES = 5

    /** Drop unknown/non-positive scores, normalize the remainder, and return at most
     *  [MAX_HYPOTHESES] of them best-first. */
    fun constrain(
        raw: List<PhotoLanguageHypothesis>,
        candidates: Set<Lang>,
    ): List<PhotoLanguageHypothesis> {
        // Only candidate languages with a positive score survive, so the sum below is strictly
        // positive whenever the list is non-empty.
        val retained = raw.filter { it.lang in candidates && it.confidence > 0f }
        val sum = retained.fold(0.0) { total, hypothesis -> total + hypothesis.confidence }
        if (retained.isEmpty() || sum <= 0.0) return emptyList()
        // Shares are normalized before sorting and truncation, so scores 0.6 and 0.2 become 0.75
        // and 0.25, and a kept top five may sum below 1.
        return retained
            .map { PhotoLanguageHypothesis(it.lang, (it.confidence / sum).toFloat()) }
            .sortedByDescending { it.confidence }
            .take(MAX_HYPOTHESES)
    }

    /**
     * Picks the most confident language, or null when it is below [MIN_BEST_CONFIDENCE].
     * A preferred language of the same script wins when it reaches [MIN_PREFERRED_CONFIDENCE].
     */
    fun identify(
        hypotheses: List<PhotoLanguageHypothesis>,
        preferred: Lang?,
    ): Lang? {
        val best = hypotheses.maxByOrNull { it.confidence } ?: return null
        // The threshold applies to the normalized share, not the raw score.
        if (best.confidence < MIN_BEST_CONFIDENCE) return null
        if (
            preferred != null &&
            preferred != best.lang &&
            preferred.script == best.lang.script
        ) {
            // A preferred language missing from the hypotheses counts as 0, so it never wins.
            val preferredConfidence = hypotheses.firstOrNull { it.lang == preferred }?.confidence ?: 0f
            if (preferredConfidence >= MIN_PREFERRED_CONFIDENCE) return preferred
        }
        return best.lang
    }

    /** Resolves the source language, falling back to [fallback] when nothing usable is found. */
    fun resolveSource(
        raw: List<PhotoLanguageHypothesis>,
        candidates: Set<Lang>,
        preferred: Lang?,
        autoDetect: Boolean,
        fallback: () -> Lang,
    ): Lang {
        if (!autoDetect) return preferred ?: fallback()
        val constrained = constrain(raw, candidates)
        return identify(constrained, preferred) ?: fallback()
    }

    /**
     * When the detected language equals the target, the pair flips so that source and target
     * differ.
     */
    fun resolveTarget(
        detected: Lang,
        from: Lang,
        to: Lang,
        autoDetect: Boolean,
    ): Lang = if (autoDetect && detected == to) from else to
}
