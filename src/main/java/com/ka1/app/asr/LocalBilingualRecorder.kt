/*
 * Wraps a 16 kHz mono 16-bit AudioRecord on the voice recognition source behind a small interface.
 * The factory throws IllegalStateException when the device reports no usable buffer size or the
 * record fails to initialise. Callers start, read repeatedly, stop and finally release, which
 * frees the native recorder.
 */
package com.ka1.app.asr

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.max

internal interface LocalBilingualRecorder {
    fun start()
    fun read(pcm: ShortArray, blocking: Boolean): Int
    fun stop()
    fun release()
}

internal fun createLocalBilingualRecorder(): LocalBilingualRecorder {
    val minBuffer = AudioRecord.getMinBufferSize(
        16000,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT
    )
    // getMinBufferSize returns a negative error code when the format is unsupported.
    check(minBuffer > 0) { "本机录音不可用" }
    // 2560 bytes is 1280 samples, 80 ms at 16 kHz, as a floor on small device minimums.
    val bufferBytes = max(minBuffer, 2560)
    val audioRecord = AudioRecord(
        MediaRecorder.AudioSource.VOICE_RECOGNITION,
        16000,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        bufferBytes
    )
    check(audioRecord.state == AudioRecord.STATE_INITIALIZED) {
        // Releasing before the check throws frees the native recorder that would otherwise leak.
        audioRecord.release()
        "本机录音不可用"
    }
    return object : LocalBilingualRecorder {
        override fun start() = audioRecord.startRecording()
        /**
         * Returns the count of shorts read or a negative AudioRecord error; a non-blocking read
         * may return 0.
         */
        override fun read(pcm: ShortArray, blocking: Boolean): Int =
            audioRecord.read(
                pcm, 0, pcm.size,
                if (blocking) AudioRecord.READ_BLOCKING else AudioRecord.READ_NON_BLOCKING
            )
        override fun stop() = audioRecord.stop()
        override fun release() = audioRecord.release()
    }
}
