/*
 * Passes trimmed partial text to onPartial only while run expected is current.
 */
package com.ka1.app.vm

fun emitPartialIfCurrent(onPartial: (String) -> Unit, text: String, expected: Int, model: AppViewModel) {
    if (ListenCapturePort.isCurrentRun(expected, model)) {
        onPartial(text.trim())
    }
}
