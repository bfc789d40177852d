package com.ka1.app.feature.photo

import com.ka1.app.core.Lang

/** Resolved photo language state. */
data class PhotoLanguageState(
    val source: Lang,
    val target: Lang,
    val autoDetect: Boolean,
)
