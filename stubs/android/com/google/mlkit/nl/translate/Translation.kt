// Stands in for ML Kit Translate's com.google.mlkit.nl.translate.Translation (not served).
package com.google.mlkit.nl.translate

/** Entry point that hands out translators. */
object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions): Translator = Translator(options)
}
