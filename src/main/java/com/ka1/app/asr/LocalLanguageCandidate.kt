/*
 * Pairs a language code with a confidence score for that language.
 */
package com.ka1.app.asr

data class LocalLanguageCandidate(val language: String, val confidence: Double)
