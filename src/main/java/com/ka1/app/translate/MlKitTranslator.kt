/*
 * Translates text on the device with ML Kit, keeping one Translator per language pair in a cache
 * until close() releases them. The cache is a plain HashMap with no locking. translate downloads
 * the model when needed before translating, translateOffline never downloads, and prepare only
 * downloads. Before translation, Chinese input loses leading fillers, doubled discourse words and
 * stutters, and all input gets end punctuation.
 */
package com.ka1.app.translate

import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.ka1.app.core.Lang

class MlKitTranslator {
    private val cache = HashMap<String, Translator>()

    private fun client(from: Lang, to: Lang): Translator {
        // Only prepare reaches this point with a null code, since both translate paths return or
        // throw first. The key then contains "null" while the options fall back to "en".
        val key = "${from.mlKit}->${to.mlKit}"
        return cache.getOrPut(key) {
            val options =
                TranslatorOptions.Builder()
                    .setSourceLanguage(from.mlKit ?: "en")
                    .setTargetLanguage(to.mlKit ?: "en")
                    .build()
            Translation.getClient(options)
        }
    }

    suspend fun prepare(from: Lang, to: Lang) {
        client(from, to).downloadModelIfNeeded(DownloadConditions.Builder().build()).await()
    }

    suspend fun translate(text: String, from: Lang, to: Lang): String {
        // Blank text, identical languages or a language without an ML Kit code come back unchanged
        // instead of failing.
        if (text.isBlank() || from == to) return text
        if (from.mlKit == null || to.mlKit == null) return text
        val input = normalizeSpoken(text, from)
        val translator = client(from, to)
        translator.downloadModelIfNeeded(DownloadConditions.Builder().build()).await()
        return translator.translate(input).await()
    }

    /**
     * Uses only the translation models already on the phone and never starts a model download.
     * Throws at once when a language has no on-device translation.
     */
    suspend fun translateOffline(text: String, from: Lang, to: Lang): String {
        if (text.isBlank() || from == to) return text
        if (from.mlKit == null || to.mlKit == null) {
            throw IllegalArgumentException("当前语言不支持本地翻译")
        }
        return client(from, to).translate(normalizeSpoken(text, from)).await()
    }

    /**
     * Closes every cached client and empties the map, so a later call builds fresh clients.
     */
    fun close() {
        cache.values.forEach { it.close() }
        cache.clear()
    }

    companion object {
        /**
         * Cleans up recognized speech before it goes to MT:
         * strips leading fillers, merges repeated verbal tics, shortens drawn-out characters and adds end punctuation.
         * E.g. 「嗯嗯我想去游戏厅合一杯」→「我想去游戏厅合一杯。」
         */
        fun normalizeSpoken(raw: String, lang: Lang): String {
            var s = raw.trim()
            if (s.isEmpty()) return s
            if (lang == Lang.ZH) {
                val fillers =
                    listOf(
                        "嗯嗯嗯",
                        "嗯嗯",
                        "嗯",
                        "呃",
                        "额",
                        "唔",
                        "诶",
                        "欸",
                        "啊那个",
                        "那个那个",
                        "就是就是",
                    )
                // The scan restarts from the first filler after each strip, so stacked fillers
                // peel off one by one. For example, 「嗯呃好」 becomes 「呃好」 and then 「好」. The length
                // check keeps a filler that is the whole text.
                var changed = true
                while (changed) {
                    changed = false
                    for (f in fillers) {
                        if (s.startsWith(f) && s.length > f.length) {
                            s = s.substring(f.length).trim()
                            changed = true
                            break
                        }
                    }
                }
                for (f in listOf("那个", "就是", "然后", "这个")) {
                    // Each doubled pair is replaced once, without overlap. For example, 「那个那个那个」
                    // becomes 「那个那个」.
                    s = s.replace("$f$f", f)
                }
                s = collapseStutter(s)
            }
            // Text already ending in one of these marks is left alone. Otherwise Chinese gets 「。」
            // and every other language gets ".".
            if (s.isNotEmpty() && s.last() !in "。！？.!?…~～") {
                s += if (lang == Lang.ZH) "。" else "."
            }
            return s
        }

        /** Keeps at most 2 of a character repeated in a row: 太太太好 → 太太好 */
        private fun collapseStutter(s: String): String {
            val out = StringBuilder()
            var prev: Char? = null
            var run = 0
            for (ch in s) {
                // prev starts as null, so the first character always opens a run. In 「太太太太好」 the
                // third and fourth 太 are dropped, giving 「太太好」.
                if (ch == prev) {
                    run++
                    if (run < 3) out.append(ch)
                } else {
                    prev = ch
                    run = 1
                    out.append(ch)
                }
            }
            return out.toString()
        }
    }
}
