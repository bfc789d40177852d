// Stands in for ML Kit Translate's com.google.mlkit.nl.translate.TranslateRemoteModel (not served).
package com.google.mlkit.nl.translate

import com.google.mlkit.common.model.RemoteModel

/** The translation model of one language, named by its tag. */
class TranslateRemoteModel private constructor(val language: String) : RemoteModel(language) {
    class Builder(private val language: String) {
        fun build(): TranslateRemoteModel = TranslateRemoteModel(language)
    }
}
