package com.ka1.app.asr

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Whisper over [WhisperNative]: the model comes from [store], the context is created by
 * [WhisperPrepareTask] and freed only by [close]. [epoch] moves on every abort or close, so a
 * preparation started before it is rejected.
 */
internal class WhisperBilingualDecoder(
    private val store: WhisperModelStore,
    val native: WhisperNative = WhisperNative(),
) : LocalBilingualDecoder {
    val ownership = Any()
    @Volatile var closed = false
    val epoch = AtomicInteger()
    @Volatile var loaded = false
    @Volatile var pointer = 0L
    private val threads = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)

    override suspend fun prepare(onProgress: (Int) -> Unit) {
        val expected = epoch.get()
        val file = store.prepare(onProgress)
        withContext(Dispatchers.IO) { WhisperPrepareTask(this@WhisperBilingualDecoder, file, expected).run() }
    }

    /**
     * Language ID over the pair, then one transcription per remaining candidate from its accepted
     * segments; the policy picks one, or keeps the best text with the reason it was not confirmed.
     */
    override suspend fun transcribe(audio: FloatArray, selected: Set<String>): LocalBilingualResult? =
        withContext(Dispatchers.IO) {
            val handle = synchronized(ownership) { pointer.takeIf { !closed } } ?: 0L
            if (handle == 0L) return@withContext null
            native.begin(handle)
            val engine = WhisperBilingualEngine(this@WhisperBilingualDecoder, handle, threads)
            val assessment = LocalBilingualLanguagePolicy.assess(engine.probabilities(audio), selected)
            val segments = assessment.candidates.associate { it.language to engine.transcribe(audio, it.language).filter { s -> s.accepted } }
            val evidence = segments.map { (language, list) ->
                LocalTranscriptionEvidence(
                    language,
                    list.joinToString("") { it.text }.trim(),
                    list.map { it.averageLogProbability }.average().takeIf { list.isNotEmpty() } ?: Double.NEGATIVE_INFINITY,
                )
            }
            val selection = LocalBilingualLanguagePolicy.select(assessment, evidence)
            val chosen = selection.result ?: return@withContext LocalBilingualLanguagePolicy.retain(
                evidence, selection.rejection ?: "transcription_quality_filtered",
            )
            val used = segments[chosen.language].orEmpty()
            chosen.copy(
                noSpeechProbability = used.maxOf { it.noSpeechProbability }.toFloat(),
                meanTokenLogProbability = used.map { it.averageLogProbability }.average().toFloat(),
            )
        }

    override fun abort() {
        epoch.incrementAndGet()
        synchronized(ownership) { if (pointer != 0L) native.abort(pointer) }
    }

    override fun close() {
        synchronized(ownership) {
            closed = true
            epoch.incrementAndGet()
            if (pointer != 0L) native.freeContext(pointer)
            pointer = 0L
        }
    }
}
