package com.ka1.app.feature.scene

/** Строка без пробелов по краям. */
val String.kaTrimmed: String get() = trim()
