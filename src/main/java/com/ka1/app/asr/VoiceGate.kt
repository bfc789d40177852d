package com.ka1.app.asr

import kotlin.math.max
import kotlin.math.sqrt

/**
 * Light energy gate for PCM16LE audio: frames that do not look like speech are replaced
 * with silence, while speech passes through with a short pre-roll and a hangover tail.
 *
 * [processBytes] consumes whole frames only; leftover samples are kept for the next call.
 */
class VoiceGate {
    private val frame = 512                    // samples per frame
    private val preMax = 12                    // frames of onset pre-roll
    private var hangMax = 28                   // tail frames kept after speech; set via setNoisyHangover
    // Far-field hangover: keep the tail longer so a trailing syllable is not cut off.
    private var farHangMax = 56
    // Far-field mode: a quieter voice counts as speech when it clears both [farFloor] and
    // [farFactor] × ambient. Configured via [setFarField]; off by default.
    private var farField = false
    private var farFloor = 0.012f              // absolute RMS floor in far-field mode
    private var farFactor = 2.5f               // RMS above factor × ambient counts as speech in far-field mode
    private val pre = ArrayDeque<ShortArray>()
    private var open = false
    private var hang = 0
    private var noiseFloor = 0.001f            // residual noise floor (RMS, 0..1 of int16)
    // slow envelope of the ambient RMS, updated on frames the noise-floor check rejects
    private var ambient = 0.003f
    private val acc = ArrayList<Short>(8192)
    private val zeroFrame = ShortArray(frame)

    var framesIn = 0; private set
    var framesPassed = 0; private set

    /**
     * The value is clamped to 8..120 frames.
     */
    fun setNoisyHangover(frames: Int) { hangMax = frames.coerceIn(8, 120) }
    // Far-field mode: longer hangover and an absolute RMS floor with a relative factor.
    fun setFarField(on: Boolean, hangoverFrames: Int, floorMilli: Int, factorX10: Int) {
        farField = on
        farHangMax = hangoverFrames.coerceAtLeast(1)
        // Example: floorMilli 12 gives 0.012, and factorX10 25 gives 2.5. The factor is never
        // below 1.0.
        farFloor = floorMilli.coerceAtLeast(1) / 1000f
        farFactor = factorX10.coerceAtLeast(10) / 10f
    }
    fun reset() { pre.clear(); hang = 0; open = false; noiseFloor = 0.001f; ambient = 0.003f; acc.clear(); framesIn = 0; framesPassed = 0 }

    private fun isSpeech(f: ShortArray): Boolean {
        var energy = 0.0
        for (v in f) { val x = v / 32768.0; energy += x * x }
        val rms = sqrt(energy / f.size).toFloat()
        // follow the residual noise floor so slow background hum is not mistaken for speech;
        // the floor is capped at 0.02.
        val base = noiseFloor
        // With the default floor of 0.001 the threshold is max(0.0018, 0.0022) = 0.0022 RMS.
        val spike = rms > max(base * 1.8f, 0.0022f)
        // The floor only learns from non-spike frames, moving 3% toward each one, so speech never
        // raises it.
        if (!spike) { noiseFloor = (base * 0.97f + rms * 0.03f).coerceAtMost(0.02f) }
        return spike
    }

    fun processBytes(buf: ByteArray, n: Int): ByteArray {
        // accumulate bytes → 16-bit samples → fixed-size frames → keep/zero decision
        var i = 0
        // An odd trailing byte is dropped here rather than carried into the next call.
        while (i + 1 < n) {
            // Little-endian: the signed high byte supplies the sign and the low byte is masked to
            // 0..255.
            acc.add(((buf[i + 1].toInt() shl 8) or (buf[i].toInt() and 0xFF)).toShort())
            i += 2
        }
        val out = ArrayList<Short>(acc.size)
        while (acc.size >= frame) {
            val f = ShortArray(frame) { acc[it] }
            acc.subList(0, frame).clear()
            framesIn++
            var speech = isSpeech(f)
            // second chance: a frame well above the ambient envelope still counts as speech
            if (!speech) {
                var energy = 0.0
                for (j in 0 until frame) { val x = f[j] / 32768.0; energy += x * x }
                val rms = sqrt(energy / frame).toFloat()
                // The ambient envelope also only tracks rejected frames. With defaults the bar is
                // max(0.003 × 4, 0.03) = 0.03 RMS.
                ambient = (ambient * 0.995f + 0.005f * rms).coerceAtMost(0.05f)
                val floor = if (farField) farFloor else 0.03f
                val factor = if (farField) farFactor else 4f
                speech = rms > max(ambient * factor, floor)
            }
            if (speech) {
                // On onset, the buffered pre-roll (up to 12 × 512 samples) is emitted before this
                // frame, even though those frames already went out as silence.
                if (!open) { for (p in pre) { out.addAll(p.asList()); framesPassed++ }; pre.clear(); open = true }
                // Each speech frame refills the hangover, so the tail counts from the last speech
                // frame.
                hang = if (farField) farHangMax else hangMax; out.addAll(f.asList()); framesPassed++
            } else if (open && hang > 0) {
                hang--; out.addAll(f.asList()); framesPassed++
            } else if (open) {
                // The frame that closes the gate is silenced and is not kept as pre-roll.
                open = false; out.addAll(zeroFrame.asList())
            } else {
                // Only the newest preMax frames are retained.
                pre.addLast(f); if (pre.size > preMax) pre.removeFirst()
                out.addAll(zeroFrame.asList())
            }
        }
        // Output can be longer than the input because of the pre-roll flush. Samples are written
        // back as little-endian.
        return ByteArray(out.size * 2) { i: Int -> val s = out[i / 2]; (if (i and 1 == 0) s.toInt() and 0xFF else (s.toInt() shr 8) and 0xFF).toByte() }
    }
}
