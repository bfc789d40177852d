// Stands in for ML Kit Translate's com.google.mlkit.nl.translate.TranslatorOptions (not served).
package com.google.mlkit.nl.translate

/** The language pair of one translator. */
class TranslatorOptions private constructor(
    internal val sourceLanguage: String,
    internal val targetLanguage: String,
) {
    class Builder {
        private var source = ""
        private var target = ""

        fun setSourceLanguage(language: String): Builder = apply { source = language }

        fun setTargetLanguage(language: String): Builder = apply { target = language }

        fun build(): TranslatorOptions = TranslatorOptions(source, target)
    }
}
