/*
 * Decodes a loosely typed scene result JSONObject into immutable fields, turning anything missing
 * or malformed into null or an empty list instead of failing. decode reads each key with opt,
 * passes text through str (trimmed, blanks dropped) and numbers through int, then clamps or
 * filters ranges. Nested tone and breakdown objects are built only when their key text is present.
 * isEmpty lets callers detect a result with no usable content.
 */
package com.ka1.app.feature.scene.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Plain data decoded from a scene result JSONObject.
 */
data class KaSceneResultFields(
    val meaning: String? = null,
    val tone: KaSceneToneFields? = null,
    val alert: String? = null,
    val literal: String? = null,
    val subtext: String? = null,
    val culture: String? = null,
    val translation: String? = null,
    val note: String? = null,
    val conflicts: List<String> = emptyList(),
    val intimacySuggestion: Int? = null,
    val tagSuggestion: String? = null,
    val needContext: String? = null,
    val breakdown: List<KaSceneBreakdownFields> = emptyList(),
    val risk: String? = null,
    val softer: String? = null,
    val firmer: String? = null
) {
    /** True when nothing meaningful was decoded. */
    val isEmpty: Boolean
        get() =
            meaning.isNullOrBlank() &&
                translation.isNullOrBlank() &&
                literal.isNullOrBlank() &&
                subtext.isNullOrBlank() &&
                risk.isNullOrBlank() &&
                softer.isNullOrBlank() &&
                firmer.isNullOrBlank() &&
                culture.isNullOrBlank() &&
                breakdown.isEmpty()

    companion object {
        fun decode(any: Any?): KaSceneResultFields {
            // Any input that is not a JSONObject, including null, yields an all-default instance,
            // whose isEmpty is true.
            val o = any as? JSONObject ?: return KaSceneResultFields()
            return KaSceneResultFields(
                meaning = str(o.opt("meaning")),
                tone = (o.opt("tone") as? JSONObject)?.let { t ->
                    val label = str(t.opt("label")).orEmpty()
                    // A tone without a non-blank label is dropped entirely, even when an intensity
                    // is present.
                    if (label.isNotEmpty()) {
                        // A missing or non-numeric intensity defaults to 1, and coerceIn then maps
                        // 5 to 3 and 0 to 1.
                        val intensity = int(t.opt("intensity")) ?: 1
                        KaSceneToneFields(label, intensity.coerceIn(1, 3))
                    } else {
                        null
                    }
                },
                alert = str(o.opt("alert")),
                literal = str(o.opt("literal")),
                subtext = str(o.opt("subtext")),
                culture = str(o.opt("culture")),
                translation = str(o.opt("translation")),
                note = str(o.opt("note")),
                conflicts = (o.opt("conflicts") as? JSONArray)?.let { arr ->
                    (0 until arr.length()).mapNotNull { str(arr.opt(it)) }
                } ?: emptyList(),
                intimacySuggestion = int(o.opt("intimacySuggestion"))?.takeIf { it in 0..100 },
                tagSuggestion = str(o.opt("tagSuggestion")),
                needContext = str(o.opt("needContext")),
                breakdown = (o.opt("breakdown") as? JSONArray)?.let { arr ->
                    (0 until arr.length()).mapNotNull { idx ->
                        val item = arr.opt(idx) as? JSONObject ?: return@mapNotNull null
                        val term = str(item.opt("term")).orEmpty()
                        val note = str(item.opt("note")).orEmpty()
                        // An item needs a term or a note to be kept, and the one that is absent is
                        // stored as an empty string rather than null.
                        if (term.isEmpty() && note.isEmpty()) return@mapNotNull null
                        KaSceneBreakdownFields(
                            term = term,
                            kind = str(item.opt("kind")),
                            note = note
                        )
                    }
                } ?: emptyList(),
                risk = str(o.opt("risk")),
                softer = str(o.opt("softer")),
                firmer = str(o.opt("firmer"))
            )
        }

        // Returns null for non-strings and for strings that are blank after trimming, so "  hi "
        // becomes "hi".
        private fun str(any: Any?): String? =
            (any as? String)?.trim()?.takeIf { it.isNotEmpty() }

        // Fractional numbers truncate toward zero, so 2.9 becomes 2, while strings must be plain
        // integers, so "2.5" gives null.
        internal fun int(any: Any?): Int? =
            when (any) {
                is Int -> any
                is Long -> any.toInt()
                is Double -> any.toInt()
                is Float -> any.toInt()
                is Number -> any.toInt()
                is String -> any.toIntOrNull()
                else -> null
            }
    }
}
