/*
 * Splits ordered audio frames into utterances using an RMS gate that tracks background noise.
 * While idle, quiet frames only tune the noise level and fill a pre-roll ring. The first loud
 * frame opens a segment seeded from that ring. The segment ends after long quiet or when the
 * buffer is full.
 */
package com.ka1.app.asr

import kotlin.math.max
import kotlin.math.sqrt

class LocalSpeechSegmenter(
    private val sampleRate: Int = 16_000,
    private val minimumSpeechMillis: Int = 300,
    private val silenceMillis: Int = 700,
    private val maximumMillis: Int = 15_000,
) {
    // A bounded overwrite ring keeps speech onset while continuous noise cannot grow memory.
    private val preRoll = FloatArray(sampleRate / 5)
    private var preIndex = 0
    private var preCount = 0
    private val buffer = FloatArray(sampleRate * maximumMillis / 1000 + preRoll.size)
    private var count = 0
    private var voiced = 0
    private var quiet = 0
    private var noise = 0.002f

    @Synchronized
    fun accept(frame: FloatArray): FloatArray? {
        val rms = sqrt(frame.sumOf { (it * it).toDouble() } / frame.size.coerceAtLeast(1)).toFloat()
        // The gate is at least 0.007 RMS, and noise only drifts toward values capped at 0.006.
        val speech = rms >= max(0.007f, noise * 3f)
        if (count == 0 && !speech) {
            noise = noise * 0.98f + rms.coerceAtMost(0.006f) * 0.02f
            frame.forEach {
                preRoll[preIndex] = it
                preIndex = (preIndex + 1) % preRoll.size
                preCount = (preCount + 1).coerceAtMost(preRoll.size)
            }
            return null
        }
        if (count == 0) {
            repeat(preCount) {
                // Replays the ring oldest first, starting preCount samples behind preIndex and
                // wrapping around.
                buffer[count++] = preRoll[(preIndex - preCount + it + preRoll.size) % preRoll.size]
            }
            preCount = 0
        }
        val consumed = frame.size.coerceAtMost(buffer.size - count)
        frame.copyInto(buffer, count, 0, consumed)
        count += consumed
        if (speech) {
            voiced += consumed
            quiet = 0
        } else {
            quiet += consumed
        }
        return if (quiet >= sampleRate * silenceMillis / 1000 || count >= buffer.size) flush() else null
    }

    @Synchronized
    fun flush(): FloatArray? {
        // Once minimum voice is proven, keep one bounded pre-roll so consonant onset is not clipped.
        val output = if (voiced >= sampleRate * minimumSpeechMillis / 1000) {
            // Trims trailing quiet but keeps one pre-roll's worth of it; with quiet at 11200 and a
            // 3200-sample ring, 8000 samples are cut. With fewer than 4800 voiced samples, nothing
            // is returned.
            val end = (count - (quiet - preRoll.size).coerceAtLeast(0)).coerceAtLeast(0)
            buffer.copyOf(end)
        } else null
        // Clears every counter except noise, so the learned threshold carries into the next
        // segment.
        count = 0
        voiced = 0
        quiet = 0
        preIndex = 0
        preCount = 0
        return output
    }
}
