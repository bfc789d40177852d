package com.ka1.app.asr

import com.ka1.app.core.KaLog
import com.ka1.app.ui.motion.normalizedPcmLevel
import kotlin.concurrent.thread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hands-free local dialogue: the microphone is cut into utterances by [LocalSpeechSegmenter], each
 * decoded on the device for one of the two selected languages. The caller sets the callbacks and
 * [start]s; [scope] runs preparation and decoding (results and errors arrive on its dispatcher,
 * levels and progress from worker threads).
 */
class LocalBilingualSession internal constructor(
    private val decoder: LocalBilingualDecoder,
    private val scope: CoroutineScope,
    private val createRecorder: () -> LocalBilingualRecorder = CreateRecorderFunction,
    private val log: (String) -> Unit = LogFunction(KaLog),
    private val sleep: (Long) -> Unit = SleepFunction,
) {
    /** One start: its own queue of utterances, so a cancelled run never feeds the next. */
    class Session(val selected: Set<String>) {
        @Volatile var accepting = true
        @Volatile var preparing = true
        @Volatile var ready = false
        val queue = Channel<FloatArray>(Channel.UNLIMITED)
    }

    var onLevel: (Float) -> Unit = {}
    var onStatus: (String) -> Unit = {}
    var onError: (String) -> Unit = {}
    var onPreparation: (Int) -> Unit = {}
    /** An utterance passed [retainLocalBilingualResult]: accepted, or kept with its note. */
    var onResult: (LocalBilingualResult) -> Unit = {}

    @Volatile private var active: Session? = null
    @Volatile var paused = false; private set
    private var job: Job? = null

    val isActive: Boolean get() = active != null

    fun current(s: Session): Boolean = active === s

    /** [selected] holds the two language codes. */
    fun start(selected: Set<String>) {
        cancel()
        val mine = Session(selected)
        active = mine
        paused = false
        onStatus("本地模型准备中…")
        job = scope.launch {
            try {
                decoder.prepare { announcePreparation(mine, it) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A missing native library is a LinkageError, reported as the model failing to load.
                reportError(mine, (e as? IllegalStateException)?.message ?: "本地语音模型无法加载，请检查可用内存")
                return@launch
            }
            mine.preparing = false
            if (!current(mine)) return@launch
            val recorder = try {
                createRecorder()
            } catch (e: IllegalStateException) {
                reportError(mine, e.message ?: "本机录音不可用")
                return@launch
            }
            thread(name = "local-bilingual-capture") { capture(mine, recorder) }
            announceListening(mine)
            for (audio in mine.queue) {
                val decoded = try {
                    decoder.transcribe(audio, mine.selected)
                } catch (e: IllegalArgumentException) {
                    log("本地识别 · 跳过一段：${e.message}")
                    null
                }
                val result = decoded?.let { retainLocalBilingualResult(it, mine.selected) } ?: continue
                log("本地识别 · ${result.language} ${result.text.length}字${result.unconfirmedReason?.let { " ($it)" } ?: ""}")
                onResult(result)
            }
            if (current(mine)) active = null
        }
    }

    /** Ends capture; the utterance in progress is still decoded, then the session ends. */
    fun stop() {
        active?.accepting = false
    }

    /** Drops the session at once: capture ends and decoding is aborted. */
    fun cancel() {
        val mine = active ?: return
        active = null
        mine.accepting = false
        decoder.abort()
        job?.cancel()
        mine.queue.close()
    }

    fun pauseCapture(s: Session) {
        if (current(s)) paused = true
    }

    private fun capture(mine: Session, recorder: LocalBilingualRecorder) {
        val segmenter = LocalSpeechSegmenter()
        val pcm = ShortArray(1600)
        recorder.start()
        try {
            while (current(mine) && mine.accepting && !paused) {
                val n = recorder.read(pcm, blocking = true)
                if (n < 0) { reportError(mine, "本机录音不可用"); break }
                if (n == 0) { sleep(10L); continue }
                announceLevel(mine, normalizedPcmLevel(pcm, n))
                segmenter.accept(FloatArray(n) { pcm[it] / 32768f })?.let { mine.queue.trySend(it) }
            }
        } finally {
            recorder.stop()
            recorder.release()
        }
        runBlocking { stopTail(segmenter.flush(), mine) }
    }
}
