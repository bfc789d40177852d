package com.ka1.app.asr

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.ka1.app.core.Lang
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

/**
 * One push-to-talk utterance at a time on Android's on-device recognizer. Each [start] takes a new
 * [generation]; the listener drops callbacks of older ones. Callbacks run on the main thread.
 */
class LocalDialogueAsr(private val context: Context) {
    var generation = 0; private set
    var finished = true; private set
    /** Set on release: the recognizer is winding down and only its results remain. */
    var ending = false; private set
    var lastText: String? = null
    var curCode = ""; private set

    var onAudioLevel: (Float) -> Unit = {}
    /** Partial text and the language code it was heard in. */
    var onPartial: (String, String) -> Unit = { _, _ -> }
    /** The utterance ended; its text is [lastText]. */
    var onFinish: () -> Unit = {}
    var onError: (String) -> Unit = {}

    private val main = Handler(Looper.getMainLooper())
    private var recognizer: SpeechRecognizer? = null
    private var endpoint: Runnable? = null

    fun start(lang: Lang) {
        release()
        val session = ++generation
        finished = false
        ending = false
        lastText = null
        curCode = lang.code
        val created = try {
            createOnDeviceDialogueRecognizer(
                Build.VERSION.SDK_INT,
                { SpeechRecognizer.isOnDeviceRecognitionAvailable(context) },
                { SpeechRecognizer.createOnDeviceSpeechRecognizer(context) },
            )
        } catch (e: LocalRecognitionUnavailableException) {
            fail(e.message ?: "本地语音识别不可用")
            return
        }
        recognizer = created
        created.setRecognitionListener(LocalDialogueAsrStartUtteranceListener(session, this))
        created.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang.bcp47)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
        )
    }

    /** Release of the side: the recognizer stops listening and its results end the utterance. */
    fun stop() {
        if (finished || ending) return
        ending = true
        recognizer?.stopListening()
        armEndpoint(RESULT_WAIT_MS)
    }

    /** Ends the utterance after [ms] without a newer partial (or results). */
    fun armEndpoint(ms: Long) {
        val session = generation
        endpoint?.let(main::removeCallbacks)
        endpoint = Runnable { if (session == generation) finish() }.also { main.postDelayed(it, ms) }
    }

    fun finish() {
        if (finished) return
        release()
        onFinish()
    }

    fun fail(message: String) {
        if (finished) return
        release()
        onError(message)
    }

    private fun release() {
        finished = true
        endpoint?.let(main::removeCallbacks)
        endpoint = null
        recognizer?.destroy()
        recognizer = null
    }

    private companion object {
        const val RESULT_WAIT_MS = 2000L
    }
}
