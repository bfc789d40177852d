package com.ka1.app.feature.photo

import com.ka1.app.core.Lang

/**
 * Una hipótesis de idioma con su [confidence].
 */
data class PhotoLanguageHypothesis(val lang: Lang, val confidence: Float)
