/*
 * Holds a run of text with a flag marking it as muted.
 */
package com.ka1.app.feature.listen

data class ListenTextRun(
    val text: String,
    val muted: Boolean,
)
