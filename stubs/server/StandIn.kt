// Stands in for the machine translation, scene model and voice synthesis no served package provides here.
package com.ka1.stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** Plain computations from the request: a "translation" marks the text with its target language; speech is tones. */
object StandIn {
    private val names = mapOf(
        "zh" to "中文", "en" to "英语", "ru" to "俄语", "ja" to "日语", "ko" to "韩语", "es" to "西班牙语",
        "fr" to "法语", "de" to "德语", "pt" to "葡萄牙语", "it" to "意大利语", "ar" to "阿拉伯语", "uk" to "乌克兰语",
    )

    /** A language code or tag ("en", "ru-RU") → its Chinese name; a Chinese display name passes through. */
    fun langName(tag: String): String {
        val t = tag.trim()
        return names[t.substringBefore('-').substringBefore('_').lowercase()] ?: t.ifEmpty { "目标语言" }
    }

    /** The stand-in translation: the text marked with the target language, e.g. `[英语] 你好`. */
    fun mark(text: String, to: String, style: String = ""): String =
        "[${langName(to)}${if (style.isEmpty()) "" else "·$style"}] ${text.trim()}"

    /** Words of a text: split on spaces and punctuation, CJK runs kept whole. */
    fun words(text: String): List<String> =
        text.split(Regex("[\\s\\p{P}\\p{S}]+")).filter { it.isNotBlank() }

    /** Counts characters the way the app's users see them (code points). */
    fun chars(text: String): Int = text.codePointCount(0, text.length)

    /** 16 kHz mono PCM16 WAV: one 120 ms tone per character (pitch from the code point), 30 ms gaps. */
    fun toneWav(text: String): ByteArray {
        val rate = 16_000
        val pcm = ByteArrayOutputStream()
        val frame = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
        text.codePoints().forEach { cp ->
            val hz = if (Character.isWhitespace(cp)) 0.0 else 220.0 + (cp % 40) * 15.0
            for (i in 0 until rate * 150 / 1000) {
                val on = i < rate * 120 / 1000 && hz > 0
                val v = if (on) (sin(2 * PI * hz * i / rate) * 8000).toInt() else 0
                frame.clear(); frame.putShort(v.toShort()); pcm.write(frame.array())
            }
        }
        val data = pcm.toByteArray()
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        head.put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
        head.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        head.put("data".toByteArray()).putInt(data.size)
        return head.array() + data
    }
}
