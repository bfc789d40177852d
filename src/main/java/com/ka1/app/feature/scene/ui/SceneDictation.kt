/*
 * Runs speech recognition for Scene mode and passes recognized text to a caller's callback. Each
 * start() destroys any earlier recognizer, creates a fresh one, installs a listener and asks for
 * free-form recognition in the given locale with partial results. Partial and final results both
 * go to the callback, and a final result or an error ends the session through stop(). isRecording
 * is Compose state, so UI reading it recomposes when a session starts or ends.
 */
package com.ka1.app.feature.scene.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * SceneDictation (voice input in Scene mode)
 *
 * Wraps start / stop around a plain SpeechRecognizer; recognized text is handed back through a
 * callback.
 */
internal class SceneDictation(private val context: Context) {

    /**
     * Holds the recognizer for the current session; it is null when nothing is listening.
     */
    private var recognizer: SpeechRecognizer? = null
    private var onText: ((String) -> Unit)? = null

    /** Whether recording is in progress */
    var isRecording by mutableStateOf(false)
        private set

    /** Whether the platform offers speech recognition */
    val isAvailable: Boolean
        get() = SpeechRecognizer.isRecognitionAvailable(context)

    /**
     * Each call replaces any running session, so the callback can get text from only one
     * recognizer at a time.
     */
    fun start(locale: String, onText: (String) -> Unit) {
        stop()
        // If the platform has no recognizer, this returns with isRecording still false and never
        // calls the callback.
        if (!isAvailable) return
        this.onText = onText
        val r = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = r
        r.setRecognitionListener(object : RecognitionListener {
            override fun onPartialResults(partial: Bundle?) {
                val list = partial?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                val text = list?.firstOrNull()
                // With partial results on, this can fire many times per utterance, and each call
                // carries the full current top hypothesis rather than only the new words.
                if (!text.isNullOrBlank()) onText(text)
            }
            override fun onResults(results: Bundle?) {
                val list = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                val text = list?.firstOrNull()
                if (!text.isNullOrBlank()) onText(text)
                // Calling stop() after the final text destroys the recognizer, so each start()
                // yields at most one final result.
                stop()
            }
            // Any error code ends the session and resets isRecording, and the callback is not
            // told.
            override fun onError(error: Int) { stop() }
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }
        // isRecording becomes true only after startListening returns without throwing; a failure
        // there cleans up and leaves isRecording false.
        try {
            r.startListening(intent)
            isRecording = true
        } catch (_: Exception) {
            stop()
        }
    }

    /**
     * stop() can be called any number of times: it is skipped when the recognizer is null, and
     * errors from destroy are ignored.
     */
    fun stop() {
        isRecording = false
        try { recognizer?.destroy() } catch (_: Throwable) {}
        recognizer = null
    }
}
