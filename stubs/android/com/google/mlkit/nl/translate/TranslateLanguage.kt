// Stands in for ML Kit Translate's com.google.mlkit.nl.translate.TranslateLanguage (not served).
package com.google.mlkit.nl.translate

/** Language tags of ML Kit's translation models. */
object TranslateLanguage {
    const val ARABIC = "ar"
    const val CHINESE = "zh"
    const val ENGLISH = "en"
    const val FRENCH = "fr"
    const val GERMAN = "de"
    const val ITALIAN = "it"
    const val JAPANESE = "ja"
    const val KOREAN = "ko"
    const val POLISH = "pl"
    const val PORTUGUESE = "pt"
    const val RUSSIAN = "ru"
    const val SPANISH = "es"
    const val THAI = "th"
    const val TURKISH = "tr"
    const val UKRAINIAN = "uk"
    const val VIETNAMESE = "vi"

    /** The 59 languages ML Kit can translate, by BCP-47 tag. */
    private val all = setOf(
        "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
        "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
        "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
        "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh",
    )

    /** The tag itself when ML Kit has a model for it, else null. */
    @JvmStatic
    fun fromLanguageTag(languageTag: String): String? = languageTag.takeIf { it in all }
}
