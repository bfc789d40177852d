/*
 * Decides from language probabilities and per-language transcripts whether speech can be confirmed
 * as one language of a two-language selection. assess turns the global probability map into
 * pair-normalised candidate confidences or a rejection reason, and select consumes that
 * assessment: it keeps only transcripts in a candidate language that pass quality and script
 * checks, then ranks them by confidence plus log probability. retain builds an unconfirmed result
 * from raw transcripts without consulting any assessment. assess must run before select, since
 * select reads its rejection, pairMass and candidates.
 */
package com.ka1.app.asr

import kotlin.math.ln

object LocalBilingualLanguagePolicy {
    /**
     * Confidence is each selected probability divided by the pair mass, e.g. en 0.45, fr 0.05
     * gives mass 0.5, en 0.9, fr 0.1; with top language en this is accepted and only en is kept.
     */
    fun assess(
        probabilities: Map<String, Double>,
        selected: Set<String>,
    ): LocalLanguageAssessment {
        val top = probabilities.maxByOrNull { it.value }
        val mass = selected.sumOf { probabilities[it] ?: 0.0 }
        // Any selection that is not exactly two languages is rejected with no candidates, even if
        // a top language exists.
        if (selected.size != 2) {
            return LocalLanguageAssessment(
                top?.key ?: "und",
                top?.value ?: 0.0,
                mass,
                emptyList(),
                "same_language_pair",
            )
        }
        // The top entry is still reported so the rejection can be logged with what was heard.
        if (top == null || selected.any { it !in probabilities } ||
            probabilities.values.any { value -> !value.isFinite() || value < 0.0 || value > 1.0 }
        ) {
            return LocalLanguageAssessment(
                top?.key ?: "und",
                top?.value ?: 0.0,
                mass,
                emptyList(),
                "missing_language_probability",
            )
        }
        val inSelectedPair = top.key in selected
        val candidates = selected.map { language ->
            val confidence = if (mass > 0.0) probabilities.getValue(language) / mass else 0.5
            LocalLanguageCandidate(language, confidence)
        }.sortedByDescending { it.confidence }
        // A failed acceptance is not a rejection: both candidates stay, ordered by confidence, so
        // select can still compare transcripts in both languages.
        val accepted = inSelectedPair && mass >= 0.02 && candidates.first().confidence >= 0.8
        return LocalLanguageAssessment(
            globalLanguage = top.key,
            globalProbability = top.value,
            pairMass = mass,
            candidates = if (accepted) candidates.take(1) else candidates,
            rejection = null,
        )
    }

    /**
     * Scores each usable transcript as ln(confidence) + averageLogProbability, e.g. 0.9 and -0.3
     * give about -0.41 against 0.1 and -0.2 at about -2.50, a margin near 2.1 that passes the 0.35
     * gap.
     */
    fun select(
        assessment: LocalLanguageAssessment,
        transcripts: List<LocalTranscriptionEvidence>,
    ): LocalSpeechSelection {
        assessment.rejection?.let { return LocalSpeechSelection(null, it, null) }
        // Rejects again here because select can receive an assessment that skipped assess's own
        // pair-mass test.
        if (assessment.pairMass < 0.02) {
            return LocalSpeechSelection(null, "selected_pair_no_evidence", null)
        }

        data class Scored(
            val transcript: LocalTranscriptionEvidence,
            val confidence: Double,
            val score: Double,
        )

        // Transcripts whose language is not a candidate are dropped, so after an accepted
        // assessment only the top language's transcript can win.
        val scored = transcripts.mapNotNull { transcript ->
            val language = assessment.candidates.firstOrNull {
                it.language == transcript.language
            } ?: return@mapNotNull null
            if (!transcript.averageLogProbability.isFinite() ||
                transcript.averageLogProbability < -1.0 ||
                transcript.text.isBlank() ||
                !compatibleScript(transcript.text, transcript.language)
            ) {
                null
            } else {
                Scored(
                    transcript = transcript,
                    confidence = language.confidence,
                    score = ln(language.confidence.coerceAtLeast(Double.MIN_VALUE)) +
                        transcript.averageLogProbability,
                )
            }
        }.sortedByDescending { it.score }
        val best = scored.firstOrNull() ?: return LocalSpeechSelection(null, "transcription_quality_filtered", null)
        // This only bites for unaccepted assessments, as an accepted single candidate already has
        // confidence of at least 0.8.
        if (best.confidence < 0.60) {
            return LocalSpeechSelection(null, "pair_confidence_low", null)
        }
        // With a single scored transcript the margin is null and the closeness check is skipped.
        val margin = scored.getOrNull(1)?.let { best.score - it.score }
        if (margin != null && margin < 0.35) {
            return LocalSpeechSelection(null, "candidate_scores_too_close", margin)
        }
        return LocalSpeechSelection(
            LocalBilingualResult(best.transcript.text.trim(), best.transcript.language),
            null,
            margin,
        )
    }

    /**
     * Input order decides the primary text: the first non-blank transcript wins, and every
     * non-blank one is listed as a candidate; all blank returns null.
     */
    fun retain(
        transcripts: List<LocalTranscriptionEvidence>,
        reason: String,
    ): LocalBilingualResult? {
        val candidates = transcripts
            .filter { it.text.isNotBlank() }
            .map { LocalTranscriptCandidate(it.language, it.text.trim()) }
        val best = candidates.firstOrNull() ?: return null
        return LocalBilingualResult(
            text = best.text,
            language = best.language,
            unconfirmedReason = reason,
            candidates = candidates,
        )
    }

    // At least 35% of the letters must belong to the script of the language; text without letters needs a digit.
    private fun compatibleScript(text: String, language: String): Boolean {
        // Working on code points counts a supplementary Han character as one letter rather than
        // two chars.
        val letters = text.codePoints().toArray().filter(Character::isAlphabetic)
        if (letters.isEmpty()) {
            // Letterless text such as "42" passes, while pure punctuation or whitespace fails.
            return text.codePoints().toArray().any(Character::isDigit)
        }
        val matches = letters.count { codePoint ->
            val arabic = codePoint in 0x0600..0x06FF || codePoint in 0x0750..0x077F || codePoint in 0x08A0..0x08FF
            val hebrew = codePoint in 0x0590..0x05FF
            val cyrillic = codePoint in 0x0400..0x052F
            val devanagari = codePoint in 0x0900..0x097F
            val bengali = codePoint in 0x0980..0x09FF
            val gurmukhi = codePoint in 0x0A00..0x0A7F
            val gujarati = codePoint in 0x0A80..0x0AFF
            val tamil = codePoint in 0x0B80..0x0BFF
            val telugu = codePoint in 0x0C00..0x0C7F
            val kannada = codePoint in 0x0C80..0x0CFF
            val malayalam = codePoint in 0x0D00..0x0D7F
            val sinhala = codePoint in 0x0D80..0x0DFF
            val thai = codePoint in 0x0E00..0x0E7F
            val lao = codePoint in 0x0E80..0x0EFF
            val khmer = codePoint in 0x1780..0x17FF
            val georgian = codePoint in 0x10A0..0x10FF || codePoint in 0x2D00..0x2D2F
            val armenian = codePoint in 0x0530..0x058F
            val greek = codePoint in 0x0370..0x03FF || codePoint in 0x1F00..0x1FFF
            val hangul = codePoint in 0x1100..0x11FF || codePoint in 0xAC00..0xD7AF
            val han = codePoint in 0x3400..0x9FFF || codePoint in 0xF900..0xFAFF || codePoint in 0x20000..0x2FA1F
            val kana = codePoint in 0x3040..0x30FF
            val latin = codePoint in 0x0041..0x024F || codePoint in 0x1E00..0x1EFF
            // Unlisted languages fall back to Latin; e.g. "ja" with "東京 hello" matches 2 of 7
            // letters, about 0.29, so it fails.
            when (language) {
                "zh" -> han
                "ja" -> han || kana
                "ko" -> hangul
                "ar", "fa", "ur" -> arabic
                "he" -> hebrew
                "ru", "uk", "bg", "mk", "kk", "mn", "be" -> cyrillic
                "sr" -> cyrillic || latin
                "hi", "ne", "mr" -> devanagari
                "bn" -> bengali
                "pa" -> gurmukhi
                "gu" -> gujarati
                "ta" -> tamil
                "te" -> telugu
                "kn" -> kannada
                "ml" -> malayalam
                "si" -> sinhala
                "th" -> thai
                "lo" -> lao
                "km" -> khmer
                "ka" -> georgian
                "hy" -> armenian
                "el" -> greek
                else -> latin
            }
        }.toDouble() / letters.size
        return matches >= 0.35
    }
}
