/*
 * Pulls the string value of one JSON key out of text that arrives in chunks, so it can be shown
 * while it is still streaming. Each append adds the chunk to the whole buffer, decodes the buffer
 * again from the start and returns only the characters that are new since the last call. decode
 * yields the text decoded so far and whether the closing quote was seen. It stops before any
 * escape that has not fully arrived, so a split escape is never emitted half-decoded.
 */
package com.ka1.app.feature.scene.core

class KaSceneStreamingJSONField(val key: String) {
    private val buffer = StringBuilder()
    private var value: String = ""
    var isComplete: Boolean = false
        private set

    fun getValue(): String = value

    fun append(chunk: String): String {
        buffer.append(chunk)
        // Once complete, later chunks are still buffered but yield nothing.
        if (isComplete) return ""

        val decoded = decode(key, buffer.toString())
        isComplete = decoded.second
        val next = decoded.first

        // Example: with value "Hel" and decoded text "Hello", the delta is "lo". If the decoded
        // text no longer extends the previous value, nothing is returned, and value is replaced
        // only when the new text is not shorter.
        if (next.length > value.length && next.startsWith(value)) {
            val delta = next.substring(value.length)
            value = next
            return delta
        }

        if (next.length >= value.length) {
            value = next
        }
        return ""
    }

    companion object {
        fun decode(key: String, raw: String): Pair<String, Boolean> {
            val pattern = "\"$key\""
            if (pattern.isEmpty() || raw.length < pattern.length) return "" to false

            var idx = 0
            var valueStart = -1
            // Uses the first quoted key that is followed, after optional whitespace, by a colon;
            // matches without a colon are skipped.
            while (idx + pattern.length <= raw.length) {
                if (!raw.regionMatches(idx, pattern, 0, pattern.length)) {
                    idx += 1
                    continue
                }
                var cursor = idx + pattern.length
                while (cursor < raw.length && raw[cursor].isSpace()) cursor += 1
                if (cursor >= raw.length || raw[cursor] != ':') {
                    idx += 1
                    continue
                }
                cursor += 1
                while (cursor < raw.length && raw[cursor].isSpace()) cursor += 1
                // A colon at the end of the buffer means the value has not arrived yet.
                if (cursor >= raw.length) return "" to false
                // A value that is not a string ends decoding with an empty, complete result.
                if (raw[cursor] != '"') return "" to true
                valueStart = cursor + 1
                break
            }

            if (valueStart < 0) return "" to false

            var i = valueStart
            val out = StringBuilder()
            while (i < raw.length) {
                val ch = raw[i]
                if (ch == '\\') {
                    // A trailing backslash waits for the next chunk and returns only the text
                    // before it.
                    if (i + 1 >= raw.length) return out.toString() to false
                    val escaped = raw[i + 1]
                    // Unknown escapes keep the escaped character, so \q becomes q.
                    when (escaped) {
                        '"' -> out.append('"')
                        '\\' -> out.append('\\')
                        '/' -> out.append('/')
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000C')
                        'n' -> out.append('\n')
                        'r' -> out.append('\r')
                        't' -> out.append('\t')
                        'u' -> {
                            if (i + 5 >= raw.length) return out.toString() to false
                            val hex = raw.substring(i + 2, i + 6)
                            // Invalid hex gives null, and the six characters are skipped without
                            // output.
                            val code = hex.toIntOrNull(16)
                            // A high surrogate joins the low one escaped right after it, and waits
                            // while that escape may still be arriving.
                            if (code != null && code in 0xD800..0xDBFF) {
                                val next = raw.substring(i + 6, minOf(i + 12, raw.length))
                                if (next.length < 6 && "\\u".startsWith(next.take(2))) return out.toString() to false
                                val low = next.takeIf { it.startsWith("\\u") }?.substring(2)?.toIntOrNull(16)
                                if (low != null && low in 0xDC00..0xDFFF) {
                                    out.appendCodePoint(Character.toCodePoint(code.toChar(), low.toChar()))
                                    i += 12
                                    continue
                                }
                            }
                            // Lone surrogate code units are dropped
                            if (code != null && code !in 0xD800..0xDFFF) {
                                out.appendCodePoint(code)
                            }
                            i += 6
                            continue
                        }

                        else -> out.append(escaped)
                    }
                    i += 2
                    continue
                }

                // An unescaped quote closes the value.
                if (ch == '"') {
                    return out.toString() to true
                }

                out.append(ch)
                i += 1
            }
            // The buffer ended inside the string, so the result is partial.
            return out.toString() to false
        }

        private fun Char.isSpace(): Boolean = this == ' ' || this == '\n' || this == '\r' || this == '\t'
    }
}
