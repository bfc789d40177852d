package com.ka1.app.ui.screens

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Records a voice sample as 16 kHz mono 16-bit WAV, the format sent to /voice/clone. */
internal class VoiceSampleRecorder {
    @Volatile
    private var running = false

    /**
     * Records until [stop] or [maxMs]; [onSeconds] gets the whole seconds recorded so far. Null
     * when the microphone cannot be opened. The caller holds RECORD_AUDIO (MainActivity.withMic).
     */
    @SuppressLint("MissingPermission")
    suspend fun record(maxMs: Long = 30_000, onSeconds: (Int) -> Unit): ByteArray? = withContext(Dispatchers.IO) {
        val min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = runCatching {
            AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(min, RATE / 5) * 2)
        }.getOrNull()
        if (rec == null || rec.state != AudioRecord.STATE_INITIALIZED) {
            rec?.release()
            return@withContext null
        }
        val pcm = ByteArrayOutputStream()
        val buf = ByteArray(RATE / 5)
        running = true
        try {
            rec.startRecording()
            while (running && pcm.size() < maxMs * RATE * 2 / 1000) {
                val n = rec.read(buf, 0, buf.size)
                if (n < 0) break
                pcm.write(buf, 0, n)
                onSeconds(pcm.size() / (RATE * 2))
            }
        } finally {
            running = false
            runCatching { rec.stop() }
            rec.release()
        }
        wav(pcm.toByteArray())
    }

    fun stop() {
        running = false
    }

    companion object {
        const val RATE = 16_000

        /** A 44-byte RIFF header in front of little-endian PCM16 mono samples. */
        fun wav(pcm: ByteArray): ByteArray = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + pcm.size); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(RATE); putInt(RATE * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(pcm.size); put(pcm)
        }.array()
    }
}
