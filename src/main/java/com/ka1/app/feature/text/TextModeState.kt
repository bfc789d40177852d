package com.ka1.app.feature.text

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.ka1.app.core.Lang

/**
 * Text-mode state shared by the pane and the bottom bar for as long as the home shell lives: the
 * field's focus, the counts under it and the answer echo. Snapshot-backed fields recompose what
 * reads them.
 */
internal class TextModeState {
    /** Focus emptied the field for a fresh question; the next edit clears it. */
    var inFocusAsk by mutableStateOf(false)
    /** An asked answer stands; the next focus on the field starts a fresh question. */
    var pendingFocusAsk by mutableStateOf(false)
    /** Answer characters not yet echoed into [shown]. */
    val echoQueue = ArrayDeque<Char>()
    /** Input length at the last count sync; shown under the field. */
    var lastInputLen by mutableIntStateOf(0)
    /** Direction of the input as detected at the last count sync. */
    var from by mutableStateOf<Lang?>(null)
    var to by mutableStateOf<Lang?>(null)
    /** The answer echoed so far, and the whole answer it is heading for. */
    var shown by mutableStateOf("")
    var answer = ""
    /** Frame time of the last echo step. */
    var lastTick = 0L
    val focused = mutableStateOf(false)
    val focusRequester = FocusRequester()
}
