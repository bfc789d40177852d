/*
 * Decoder contract: suspending prepare with progress, transcribe audio, abort, close.
 */
package com.ka1.app.asr

internal interface LocalBilingualDecoder {
    suspend fun prepare(onProgress: (Int) -> Unit)
    suspend fun transcribe(audio: FloatArray, selected: Set<String>): LocalBilingualResult?
    fun abort()
    fun close()
}
