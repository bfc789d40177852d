/*
 * Carries one recognized segment with its token ids and scores, and judges whether to keep it,
 * using the deflate ratio of the raw token bytes to reject repetitive output.
 */
package com.ka1.app.asr

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.Deflater

data class LocalWhisperSegment(
    val text: String,
    val averageLogProbability: Double,
    val noSpeechProbability: Double,
    val tokens: List<Int>
) {
    val compressionRatio: Double get() {
        // No tokens gives an infinite ratio, so a segment without tokens is never accepted.
        if (tokens.isEmpty()) return Double.POSITIVE_INFINITY
        val bytes = ByteBuffer.allocate(tokens.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        tokens.forEach { bytes.putInt(it) }
        val deflater = Deflater()
        return try {
            deflater.setInput(bytes.array())
            deflater.finish()
            val buffer = ByteArray(1024)
            var produced = 0
            while (!deflater.finished()) produced += deflater.deflate(buffer)
            // Raw byte count over compressed size; coerceAtLeast(1) keeps the division away from
            // zero.
            bytes.capacity().toDouble() / produced.coerceAtLeast(1)
        } finally {
            deflater.end()
        }
    }

    val accepted: Boolean get() =
        !averageLogProbability.isInfinite() &&
            !averageLogProbability.isNaN() &&
            averageLogProbability >= -1.0 &&
            !noSpeechProbability.isInfinite() &&
            !noSpeechProbability.isNaN() &&
            noSpeechProbability in 0.0..<0.6 &&
            compressionRatio <= 2.4
}
