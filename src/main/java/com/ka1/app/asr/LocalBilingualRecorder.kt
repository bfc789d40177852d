package com.ka1.app.asr

/**
 * Audio arrives as 16-bit samples written into the caller's ShortArray buffer.
 */
internal interface LocalBilingualRecorder {
    fun start()
    fun read(pcm: ShortArray, blocking: Boolean): Int
    fun stop()
    fun release()
}
