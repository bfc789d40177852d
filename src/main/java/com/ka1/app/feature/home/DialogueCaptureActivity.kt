/*
 * Holds dialogue capture state; requiresPickerCollapse is true while listening or once
 * offlinePttSide is set, whatever noisyMode is.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.Lang

data class DialogueCaptureActivity(
    val listening: Boolean,
    val offlinePttSide: Lang?,
    val noisyMode: Boolean = false,
) {
    val requiresPickerCollapse: Boolean
        get() = listening || offlinePttSide != null
}
