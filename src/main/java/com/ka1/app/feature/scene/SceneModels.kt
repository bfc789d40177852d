package com.ka1.app.feature.scene

/** The string without whitespace at either end. */
val String.kaTrimmed: String get() = trim()
