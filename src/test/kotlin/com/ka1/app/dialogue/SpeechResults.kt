package com.ka1.app.dialogue

import android.os.Bundle
import android.speech.SpeechRecognizer

/** The results Bundle a SpeechRecognizer hands its listener, holding [text]. */
internal fun speechResults(text: String) = Bundle().apply {
    putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
}
