package com.ka1.app.asr

import com.ka1.app.ui.motion.speechRecognizerRmsToLevel

fun dispatchLocalDialogueRmsIfActive(
    expected: Int,
    current: Int,
    finished: Boolean,
    ending: Boolean,
    rmsDb: Float,
    publish: (Float) -> Unit
): Boolean {
    // Returns false, publishing nothing, for a stale, finished or ending utterance.
    if (expected != current || finished || ending) return false
    publish(speechRecognizerRmsToLevel(rmsDb))
    return true
}
