/*
 * Converts one JSON token object from the recognition stream into an immutable token. Text-less
 * entries are dropped, and the speaker, translation status and language are normalised to nullable
 * fields.
 */
package com.ka1.app.asr

import org.json.JSONObject

data class KaSonioxToken(
    val text: String,
    val isFinal: Boolean,
    val isTranslation: Boolean = false,
    val speaker: Int? = null,
    val language: String? = null,
) {
    /**
     * These marker texts make the assembler flush instead of appending.
     */
    val isEndMarker: Boolean get() = text == "<end>" || text == "<fin>"

    companion object {
        fun parse(tk: JSONObject): KaSonioxToken? {
            val text = tk.optString("text", "")
            if (text.isEmpty()) return null
            val speaker = if (tk.has("speaker") && !tk.isNull("speaker"))
                // The speaker may arrive as a number or a numeric string; any other string becomes
                // null.
                tk.opt("speaker").let { (it as? Number)?.toInt() ?: tk.optString("speaker").toIntOrNull() }
            else null
            return KaSonioxToken(
                text = text,
                isFinal = tk.optBoolean("is_final", false),
                isTranslation = tk.optString("translation_status", "original") == "translation",
                speaker = speaker,
                language = if (tk.isNull("language")) null
                           else tk.optString("language").ifEmpty { null },
            )
        }
    }
}
