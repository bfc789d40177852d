package com.ka1.app.tts

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.ka1.app.core.Lang
import java.io.File
import java.util.Locale

/**
 * Speaks translations: synthesized audio bytes through MediaPlayer, or text through the system
 * TextToSpeech with an offline voice for the language. A new request stops the previous one.
 */
class Speaker(private val context: Context) {
    /** Playback or speech ended by itself (not by [stop]); may run off the main thread. */
    var onDone: () -> Unit = {}

    private var player: MediaPlayer? = null
    private var file: File? = null
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    private var pending: Pair<String, Lang>? = null

    fun playData(bytes: ByteArray) {
        stop()
        // MediaPlayer needs a seekable source, so the bytes go to a temp file for this playback.
        val audio = File.createTempFile("tts-", ".mp3", context.cacheDir).apply { writeBytes(bytes) }
        file = audio
        player = MediaPlayer().apply {
            setDataSource(audio.path)
            setOnCompletionListener { done -> if (player === done) { stop(); onDone() } }
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    fun speak(text: String, lang: Lang) {
        stop()
        if (tts == null) {
            tts = TextToSpeech(context) { status ->
                ttsReady = status == TextToSpeech.SUCCESS
                pending?.let { (t, l) -> pending = null; say(t, l) }
            }.apply {
                setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) = Unit
                    override fun onDone(utteranceId: String?) = this@Speaker.onDone()
                    @Deprecated("Deprecated in Java")
                    override fun onError(utteranceId: String?) = this@Speaker.onDone()
                })
            }
        }
        if (ttsReady) say(text, lang) else pending = text to lang
    }

    private fun say(text: String, lang: Lang) {
        val engine = tts?.takeIf { ttsReady } ?: return
        val locale = Locale.forLanguageTag(lang.bcp47)
        val voice = chooseOfflineVoice(engine.voices.orEmpty(), locale, { it.locale }, { it.isNetworkConnectionRequired })
        if (voice != null) engine.voice = voice else engine.language = locale
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ka-translation")
    }

    fun stop() {
        pending = null
        player?.release()
        player = null
        file?.delete()
        file = null
        tts?.stop()
    }
}
