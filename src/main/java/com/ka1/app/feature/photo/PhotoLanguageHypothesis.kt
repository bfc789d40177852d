package com.ka1.app.feature.photo

import com.ka1.app.core.Lang

/**
 * One language hypothesis with its [confidence].
 */
data class PhotoLanguageHypothesis(val lang: Lang, val confidence: Float)
