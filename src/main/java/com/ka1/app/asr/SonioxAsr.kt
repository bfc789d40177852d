package com.ka1.app.asr

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.MicrophoneDirection
import android.os.Handler
import android.os.Looper
import com.ka1.app.auth.AuthService
import com.ka1.app.core.AppConfig
import com.ka1.app.core.KaLog
import com.ka1.app.core.KaRemoteConfig
import com.ka1.app.core.Lang
import com.ka1.app.ui.motion.normalizedPcmLevel
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.max
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import org.json.JSONArray
import org.json.JSONObject

internal fun dispatchAsrAudioLevelIfCurrent(
    expected: Long,
    current: Long,
    wanted: Boolean,
    level: Float,
    publish: (Float) -> Unit
): Boolean {
    if (!isCurrentAsrSession(expected, current, wanted)) return false
    publish(level.coerceIn(0f, 1f))
    return true
}

internal fun nextAsrGenerationOnReconnect(
    failed: Long,
    current: Long,
    wanted: Boolean
): Long? = if (isCurrentAsrSession(failed, current, wanted)) current + 1 else null

internal fun shouldFinalizeAsrSegment(
    expected: Long,
    current: Long,
    wanted: Boolean,
    pttActive: Boolean
): Boolean = isCurrentAsrSession(expected, current, wanted) && !pttActive

// A Soniox payload with error_code/error_message is terminal; returns its message,
// or null when the payload carries no error or cannot be parsed.
internal fun terminalAsrErrorMessage(payload: String): String? = runCatching {
    val obj = JSONObject(payload)
    // Without error_message, the raw payload is returned as the message.
    if (obj.has("error_code") || obj.has("error_message")) obj.optString("error_message", payload) else null
}.getOrNull()

/**
 * A session is current only while running is wanted and its generation matches. Every helper here
 * gates on this.
 */
internal fun isCurrentAsrSession(expected: Long, current: Long, wanted: Boolean): Boolean =
    wanted && expected == current

/**
 * Streaming recognition with translation over the speech relay at [AppConfig.asrWsUrl] (or Soniox
 * itself with [AppConfig.sonioxApiKey] when the proxy is off). One instance serves the dialogue and
 * the listen mode: the caller sets the callbacks, then [start]s; callbacks run on the main thread.
 * Every connect takes a new [sessionGeneration], so events of a superseded socket drop out.
 */
class SonioxAsr(private val context: Context) {
    val TAG = "SonioxAsr"
    @Volatile var sessionGeneration = 0L
    @Volatile var wantRunning = false
    @Volatile var draining = false
    @Volatile var drainSession = 0L

    var onPreview: (KaSonioxPreview) -> Unit = {}
    var onSentence: (KaSonioxSentence) -> Unit = {}
    /** Microphone level 0..1, from the capture thread. */
    var onLevel: (Float) -> Unit = {}
    /** Reconnect notices; capture goes on afterwards. */
    var onStatus: (String) -> Unit = {}
    /** The stream ended by itself: the server's error message, or null when reconnecting gave up. */
    var onStopped: (String?) -> Unit = {}

    private val main = Handler(Looper.getMainLooper())
    private val client = OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()
    private val assembler = KaSonioxSentenceAssembler()
    private var languages = listOf<Lang>()
    private var target: Lang? = null
    private var noisy = false
    private var far: KaFarMicDirection? = null
    private var socket: WebSocket? = null
    private var reconnects = 0
    private var lastFinalizeAt = 0.0

    /**
     * Two-way translates between [from] and [to] (dialogue); one-way translates [from] into [to]
     * (listen). [far] points a far-field microphone; null keeps the near-field voice gate.
     */
    @Synchronized
    fun start(from: Lang, to: Lang, twoWay: Boolean, noisy: Boolean = false, far: KaFarMicDirection? = null) {
        if (draining) finishDrain("新会话开始", drainSession)
        socket?.cancel()
        languages = if (twoWay) listOf(from, to) else listOf(from)
        target = if (twoWay) null else to
        this.noisy = noisy
        this.far = far
        assembler.reset()
        assembler.translatableLangs = languages.map { it.code }.toSet()
        reconnects = 0
        wantRunning = true
        if (!AppConfig.useBackendProxy && !AppConfig.sonioxReady()) { giveUp("未配置语音识别服务"); return }
        connect(++sessionGeneration)
    }

    private fun connect(session: Long) {
        val request = Request.Builder().url(AppConfig.asrWsUrl).apply {
            AuthService.token?.takeIf { AppConfig.useBackendProxy }?.let { header("Authorization", "Bearer $it") }
        }.build()
        socket = client.newWebSocket(request, SonioxAsrConnectSocketListener(session, this))
    }

    /** The first text frame: audio format, languages, translation and the endpoint knobs. */
    fun configJson(): String {
        val knobs = KaRemoteConfig.knobs
        val json = JSONObject()
        if (!AppConfig.useBackendProxy) json.put("api_key", AppConfig.sonioxApiKey)
        json.put("model", "stt-rt-preview")
            .put("audio_format", "pcm_s16le")
            .put("sample_rate", SAMPLE_RATE)
            .put("num_channels", 1)
            .put("language_hints", JSONArray(languages.map { it.code }))
            .put("context", AppConfig.sonioxContextTerms.joinToString(", "))
            .put("enable_speaker_diarization", true)
            .put("enable_language_identification", true)
            .put("enable_endpoint_detection", knobs.endpointDetection)
            .put("max_endpoint_delay_ms", knobs.maxEndpointDelayMs)
        // Zero keeps the server's own sensitivity and latency profile.
        if (knobs.endpointSensitivityX100 != 0) json.put("endpoint_sensitivity", knobs.endpointSensitivityX100 / 100.0)
        if (knobs.endpointLatencyLevel != 0) json.put("endpoint_latency_level", knobs.endpointLatencyLevel)
        val to = target
        json.put("translation", if (to == null) {
            JSONObject().put("type", "two_way").put("language_a", languages[0].code).put("language_b", languages[1].code)
        } else {
            JSONObject().put("type", "one_way").put("target_language", to.code)
        })
        return json.toString()
    }

    @Synchronized
    fun onConnected() {
        reconnects = 0
    }

    /** Reads the microphone on its own thread while [session] is current, gated and sent as PCM16. */
    fun startCapture(ws: WebSocket, session: Long) {
        val knobs = KaRemoteConfig.knobs
        val direction = far
        val gate = VoiceGate().apply {
            if (noisy) setNoisyHangover(knobs.noisyGateHangover)
            if (direction != null) setFarField(knobs.farField, knobs.farGateHangover, knobs.farGateFloorMilli, knobs.farGateFactorX10)
        }
        thread(name = "soniox-capture") {
            val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val record = AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, max(minBuffer, CHUNK * 4)
            )
            if (minBuffer <= 0 || record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                if (isCurrentAsrSession(session, sessionGeneration, wantRunning)) giveUp("本机录音不可用")
                return@thread
            }
            when (direction) {
                KaFarMicDirection.FRONT -> record.setPreferredMicrophoneDirection(MicrophoneDirection.MIC_DIRECTION_TOWARDS_USER)
                KaFarMicDirection.BACK -> record.setPreferredMicrophoneDirection(MicrophoneDirection.MIC_DIRECTION_AWAY_FROM_USER)
                else -> Unit
            }
            val pcm = ShortArray(CHUNK)
            val bytes = ByteArray(CHUNK * 2)
            record.startRecording()
            try {
                while (isCurrentAsrSession(session, sessionGeneration, wantRunning)) {
                    val n = record.read(pcm, 0, pcm.size)
                    if (n < 0) { giveUp("本机录音不可用"); break }
                    dispatchAsrAudioLevelIfCurrent(session, sessionGeneration, wantRunning, normalizedPcmLevel(pcm, n), onLevel)
                    for (i in 0 until n) { bytes[2 * i] = pcm[i].toInt().toByte(); bytes[2 * i + 1] = (pcm[i].toInt() shr 8).toByte() }
                    val gated = gate.processBytes(bytes, n * 2)
                    if (gated.isNotEmpty()) ws.send(gated.toByteString())
                    tick(session, ws)
                }
            } finally {
                record.stop()
                record.release()
            }
            // An empty frame asks the server to finish: the tail arrives, then "finished".
            if (draining && session == drainSession) ws.send("")
        }
    }

    private fun tick(session: Long, ws: WebSocket) {
        val now = System.nanoTime() / 1e9
        val stalled = synchronized(this) {
            deliver(assembler.tick(now), true)
            assembler.wantsFinalize(now) && now - lastFinalizeAt >= assembler.stalledDraftSec
        }
        // A stalled draft is finalized by hand, once per stall period.
        if (stalled && shouldFinalizeAsrSegment(session, sessionGeneration, wantRunning, pttActive = false)) {
            lastFinalizeAt = now
            ws.send(JSONObject().put("type", "finalize").toString())
        }
    }

    /** One server frame: an error ends the stream; tokens go through the sentence assembler. */
    fun handle(text: String, session: Long, ws: WebSocket, current: Boolean) {
        terminalAsrErrorMessage(text)?.let { message ->
            if (current) giveUp(message) else finishDrain("停麦收尾(错误)", session)
            ws.close(1000, null)
            return
        }
        val frame = runCatching { JSONObject(text) }.getOrNull() ?: return
        val array = frame.optJSONArray("tokens") ?: JSONArray()
        val tokens = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(KaSonioxToken::parse) }
        synchronized(this) { deliver(assembler.ingest(tokens, System.nanoTime() / 1e9), current) }
        if (frame.optBoolean("finished")) finishDrain("停麦收尾(完成)", session)
    }

    /** Ends a drain once: the held finals are flushed as sentences and the socket is closed. */
    fun finishDrain(reason: String, session: Long) {
        synchronized(this) {
            if (!draining || session != drainSession) return
            draining = false
            deliver(assembler.flushFinals(reason), false)
        }
        socket?.takeIf { !wantRunning }?.close(1000, null)
        KaLog.log("云端识别 · $reason")
    }

    /** Closing of [session]'s socket while running: reconnect once under the next generation. */
    @Synchronized
    fun scheduleReconnect(session: Long, ws: WebSocket, message: String) {
        // onClosing and onClosed both land here; only the first call finds the session current.
        val next = nextAsrGenerationOnReconnect(session, sessionGeneration, wantRunning) ?: return
        sessionGeneration = next
        ws.cancel()
        if (++reconnects > MAX_RECONNECTS) { giveUp(null); return }
        main.post { onLevel(0f); onStatus(message) }
        main.postDelayed({
            synchronized(this) { if (isCurrentAsrSession(next, sessionGeneration, wantRunning)) connect(next) }
        }, RECONNECT_DELAY_MS * reconnects)
    }

    /** Stops capture; the current socket drains its last sentence before it closes. */
    @Synchronized
    fun stop() {
        if (!wantRunning) return
        wantRunning = false
        val session = sessionGeneration
        draining = true
        drainSession = session
        main.postDelayed({ finishDrain("停麦收尾(超时)", session) }, DRAIN_TIMEOUT_MS)
    }

    @Synchronized
    private fun giveUp(message: String?) {
        wantRunning = false
        sessionGeneration++
        socket?.cancel()
        socket = null
        deliver(assembler.flushFinals("识别中断"), false)
        main.post { onLevel(0f); onStopped(message) }
    }

    /** Previews are shown only for the live session; a drain delivers its sentences alone. */
    private fun deliver(events: List<KaSonioxAssemblerEvent>, current: Boolean) {
        if (events.isEmpty()) return
        main.post {
            for (event in events) when (event) {
                is KaSonioxAssemblerEvent.Sentence -> onSentence(event.sentence)
                is KaSonioxAssemblerEvent.Preview -> if (current) onPreview(event.preview)
            }
        }
    }

    private companion object {
        const val SAMPLE_RATE = 16000
        const val CHUNK = 1600                  // 100 ms of samples
        const val MAX_RECONNECTS = 5
        const val RECONNECT_DELAY_MS = 800L
        const val DRAIN_TIMEOUT_MS = 3000L
    }
}
