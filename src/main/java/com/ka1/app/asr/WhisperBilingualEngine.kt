/*
 * Wraps the decoder's native whisper calls as a LocalWhisperEngine, passing its stored handle and
 * thread count and parsing the returned string arrays.
 */
package com.ka1.app.asr

internal class WhisperBilingualEngine(
    private val decoder: WhisperBilingualDecoder,
    private val handle: Long,
    private val threads: Int,
) : LocalWhisperEngine {
    override fun probabilities(audio: FloatArray): Map<String, Double> = parseWhisperProbabilities(
        decoder.native.probabilities(handle, audio, threads),
    )

    /**
     * The language goes both to the native call and to the segment parser.
     */
    override fun transcribe(audio: FloatArray, language: String): List<LocalWhisperSegment> = parseWhisperSegments(
        decoder.native.transcribe(handle, audio, threads, language),
        language,
    )
}
