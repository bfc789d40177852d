// Stands in for one streaming recognition + translation session of the speech relay.
package com.ka1.stubs

import java.util.Locale
import kotlin.math.sqrt
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject

/**
 * First text frame = config; then PCM16 16 kHz mono audio. Recognition is a stand-in computed from
 * the audio: each voiced stretch (20 ms windows with RMS above [RMS_THRESHOLD]) that is followed by
 * [SILENCE_MS] of silence becomes one final sentence describing its length; its pitch picks the
 * language and speaker (below [LOW_HZ] the first language/speaker 1, else the second/speaker 2).
 */
class RelaySession : WebSocketListener() {
    private var configured = false
    private var finished = false
    private var languages = listOf("zh", "en")
    private var twoWay = false
    private var target: String? = null
    private var endMarkers = false

    private var odd = -1
    private var fill = 0
    private var sumSq = 0.0
    private var crossings = 0
    private var prev = 0
    private var audioMs = 0L

    private var speaking = false
    private var startMs = 0L
    private var lastVoicedMs = 0L
    private var lastPartialMs = 0L
    private var voicedWindows = 0
    private var voicedCrossings = 0

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (finished) return
        if (!configured) return configure(webSocket, text)
        if (text.isEmpty()) return end(webSocket)
        when (runCatching { JSONObject(text).optString("type") }.getOrDefault("")) {
            "finalize" -> {
                closeStretch(webSocket)
                send(webSocket, JSONArray().put(JSONObject().put("text", "<fin>").put("is_final", true)))
            }
            // "keepalive" and anything else: nothing to answer.
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        if (finished) return
        if (!configured) return error(webSocket, 400, "请先发送配置")
        if (bytes.size == 0) return end(webSocket)
        for (i in 0 until bytes.size) {
            val b = bytes[i].toInt() and 0xFF
            if (odd < 0) {
                odd = b
            } else {
                sample(((b shl 8) or odd).toShort().toInt(), webSocket)
                odd = -1
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        finished = true
        webSocket.close(1000, null)
    }

    private fun configure(ws: WebSocket, text: String) {
        val cfg = runCatching { JSONObject(text) }.getOrNull() ?: return error(ws, 400, "配置无效：不是 JSON")
        if (cfg.optString("audio_format", "pcm_s16le") != "pcm_s16le") return error(ws, 400, "仅支持 pcm_s16le 音频")
        if (cfg.optInt("sample_rate", 16000) != 16000) return error(ws, 400, "仅支持 16000 Hz 采样率")
        if (cfg.optInt("num_channels", 1) != 1) return error(ws, 400, "仅支持单声道")
        val hints = cfg.optJSONArray("language_hints")?.let { a -> (0 until a.length()).map { a.optString(it) } }
            ?.filter { it.isNotBlank() }.orEmpty()
        if (hints.isNotEmpty()) languages = hints
        val tr = cfg.optJSONObject("translation")
        when (tr?.optString("type")) {
            "two_way" -> {
                twoWay = true
                languages = listOf(tr.optString("language_a", "zh"), tr.optString("language_b", "en"))
            }
            "one_way" -> target = tr.optString("target_language").ifBlank { null }
        }
        endMarkers = cfg.optBoolean("enable_endpoint_detection", false)
        configured = true
    }

    private fun sample(s: Int, ws: WebSocket) {
        sumSq += s.toDouble() * s
        if ((s >= 0) != (prev >= 0)) crossings += 1
        prev = s
        if (++fill < WINDOW) return
        val voiced = sqrt(sumSq / WINDOW) > RMS_THRESHOLD
        val c = crossings
        fill = 0; sumSq = 0.0; crossings = 0
        audioMs += WINDOW_MS
        if (voiced) {
            if (!speaking) {
                speaking = true
                startMs = audioMs - WINDOW_MS
                lastPartialMs = startMs
                voicedWindows = 0; voicedCrossings = 0
            }
            lastVoicedMs = audioMs
            voicedWindows += 1; voicedCrossings += c
            if (audioMs - lastPartialMs >= PARTIAL_MS) {
                lastPartialMs = audioMs
                val side = side()
                send(ws, JSONArray().put(token(phrase(languageOf(side), audioMs - startMs), false, "original", side)))
            }
        } else if (speaking && audioMs - lastVoicedMs >= SILENCE_MS) {
            closeStretch(ws)
        }
    }

    /** 0 or 1, from the stretch's pitch estimated by zero crossings. */
    private fun side(): Int {
        val hz = voicedCrossings / 2.0 / (voicedWindows.coerceAtLeast(1) * WINDOW_MS / 1000.0)
        return if (hz < LOW_HZ) 0 else 1
    }

    private fun languageOf(side: Int): String = languages[side.coerceAtMost(languages.lastIndex)]

    /** Ends the current voiced stretch as one final sentence, with its translation and `<end>`. */
    private fun closeStretch(ws: WebSocket) {
        if (!speaking) return
        speaking = false
        val ms = lastVoicedMs - startMs
        if (ms < MIN_SPEECH_MS) return
        val side = side()
        val lang = languageOf(side)
        val tokens = JSONArray().put(token(phrase(lang, ms) + terminal(lang), true, "original", side))
        val to = if (twoWay) languages.firstOrNull { it != lang } else target
        if (to != null && to != lang) {
            // A real relay translates the recognised words, but here the translation token carries
            // the same duration phrase written in the target language, ended with that language's
            // full stop from terminal, so its text says nothing about what was spoken.
            tokens.put(token(phrase(to, ms) + terminal(to), true, "translation", side).put("language", to)
                .put("source_language", lang))
        }
        if (endMarkers) tokens.put(JSONObject().put("text", "<end>").put("is_final", true))
        send(ws, tokens)
    }

    private fun token(text: String, final: Boolean, status: String, side: Int): JSONObject = JSONObject()
        .put("text", text)
        .put("is_final", final)
        .put("translation_status", status)
        .put("speaker", (side + 1).toString())
        .put("language", languageOf(side))

    private fun send(ws: WebSocket, tokens: JSONArray, finishedFlag: Boolean = false) {
        val frame = JSONObject().put("tokens", tokens)
            .put("final_audio_proc_ms", audioMs).put("total_audio_proc_ms", audioMs)
        if (finishedFlag) frame.put("finished", true)
        ws.send(frame.toString())
    }

    private fun end(ws: WebSocket) {
        closeStretch(ws)
        send(ws, JSONArray(), finishedFlag = true)
        finished = true
        ws.close(1000, "finished")
    }

    private fun error(ws: WebSocket, code: Int, message: String) {
        ws.send(JSONObject().put("error_code", code).put("error_message", message).toString())
        finished = true
        ws.close(1000, null)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) = Unit

    companion object {
        const val WINDOW = 320
        const val WINDOW_MS = 20L
        const val RMS_THRESHOLD = 500.0
        const val SILENCE_MS = 300L
        const val PARTIAL_MS = 400L
        const val MIN_SPEECH_MS = 100L
        const val LOW_HZ = 500.0

        private val templates = mapOf(
            "zh" to "语音 %s 秒", "en" to "Speech of %s seconds", "ja" to "音声 %s 秒", "ko" to "음성 %s 초",
            "ru" to "Речь %s секунды", "es" to "Voz de %s segundos", "fr" to "Voix de %s secondes",
            "de" to "Sprache von %s Sekunden",
        )

        /** The stand-in's "recognised" text: how long the voiced stretch was, in that language. */
        fun phrase(lang: String, ms: Long): String {
            val secs = String.format(Locale.ROOT, "%.1f", ms / 1000.0)
            val key = lang.substringBefore('-').lowercase()
            return templates[key]?.format(secs) ?: "[$lang] $secs s"
        }

        private fun terminal(lang: String): String = if (lang.startsWith("zh") || lang.startsWith("ja")) "。" else "."
    }
}
