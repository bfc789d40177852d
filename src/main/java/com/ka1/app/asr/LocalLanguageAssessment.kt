/*
 * Result of a language check: top language, its probability, pair mass, candidates and an optional
 * rejection reason.
 */
package com.ka1.app.asr

data class LocalLanguageAssessment(
    val globalLanguage: String,
    val globalProbability: Double,
    val pairMass: Double,
    val candidates: List<LocalLanguageCandidate>,
    val rejection: String?,
)
