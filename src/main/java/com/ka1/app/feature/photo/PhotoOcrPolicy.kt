/*
 * Maps language tags to OCR scripts and lists which recognizer languages a set of translation
 * codes can use. Both methods first reduce each tag to a lowercase primary subtag, so regional
 * variants match the same language set.
 */
package com.ka1.app.feature.photo

import java.util.Locale

object PhotoOcrPolicy {
    private val latin = setOf(
        "af", "ca", "hr", "cs", "da", "nl", "en", "et", "fi", "fr", "gl", "de", "hu",
        "is", "id", "ga", "it", "lv", "lt", "ms", "no", "pl", "pt", "ro", "sk", "sl",
        "es", "sw", "sv", "tl", "tr", "vi", "cy", "sq",
    )
    private val chinese = setOf("zh")
    private val japanese = setOf("ja")
    private val korean = setOf("ko")
    private val devanagari = setOf("hi", "mr", "ne")
    private val cyrillic = PhotoCyrillicPolicy.bundledLanguages
    private val recognizerLanguages = latin + chinese + japanese + korean + devanagari + cyrillic

    fun scriptForLanguageTag(languageTag: String): PhotoOcrScript? {
        val language = normalize(languageTag)
        // Sets are tested in this order, so the first set containing the language decides the
        // script.
        return when (language) {
            in latin -> PhotoOcrScript.Latin
            in chinese -> PhotoOcrScript.Chinese
            in japanese -> PhotoOcrScript.Japanese
            in korean -> PhotoOcrScript.Korean
            in devanagari -> PhotoOcrScript.Devanagari
            in cyrillic -> PhotoOcrScript.Cyrillic
            else -> null
        }
    }

    fun supportedSourceLanguageCodes(translationLanguageCodes: Set<String>): List<String> {
        val normalized = translationLanguageCodes.mapTo(linkedSetOf(), ::normalize)
        // Codes outside the recognizer sets are dropped, and the result is sorted alphabetically
        // regardless of input order.
        return recognizerLanguages.filter { it in normalized }.sorted()
    }

    /**
     * Example: " pt_BR " is trimmed, lowercased to "pt_br", turned into "pt-br", and reduced to
     * "pt".
     */
    private fun normalize(languageTag: String): String =
        languageTag.trim().lowercase(Locale.ROOT).replace('_', '-').substringBefore('-')
}
