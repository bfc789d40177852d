package com.ka1.app.feature.listen

/**
 * Pairs the exit decision with an optional message; a null notice carries no text.
 */
data class ListenExitSavePolicy(
    val shouldExit: Boolean,
    val notice: String?,
)
