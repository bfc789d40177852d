/*
 * Abstraction over a Whisper backend that gives language probabilities and per-language
 * transcription of audio.
 */
package com.ka1.app.asr

interface LocalWhisperEngine {
    fun probabilities(audio: FloatArray): Map<String, Double>
    fun transcribe(audio: FloatArray, language: String): List<LocalWhisperSegment>
}
