// Stands in for the photo refine model behind POST /photo/refine.
package com.ka1.stubs

import org.json.JSONArray
import org.json.JSONObject

/** Computes the `kind` and `unit` events of a refine request from the units' text alone. */
object PhotoRefiner {
    const val MAX_UNITS = 80
    private val listSplit = Regex("[,，、;；]")

    /** Document kind by the same wire names as PhotoDocumentKind. */
    fun kind(texts: List<String>): String = when {
        texts.size == 1 && StandIn.chars(texts[0]) <= 20 -> "sign"
        texts.count { ':' in it || '：' in it } * 2 >= texts.size -> "keyValue"
        texts.any { t -> t.split(listSplit).count { it.isNotBlank() } >= 3 } -> "ingredients"
        texts.size >= 3 && texts.all { StandIn.chars(it) <= 25 } -> "list"
        else -> "article"
    }

    /** A line runs on into the next when it breaks mid-sentence and the next starts in lower case. */
    private fun runsOn(a: String, b: String): Boolean {
        val end = a.trimEnd().lastOrNull() ?: return false
        val start = b.trimStart().firstOrNull() ?: return false
        return (end == '-' || end == ',' || end.isLowerCase()) && start.isLowerCase()
    }

    /** `kind` first, then one `unit` per paragraph; lines that run on are merged into the first one's id. */
    fun events(units: List<JSONObject>, to: String): List<JSONObject> {
        val kind = kind(units.map { it.optString("text") })
        val out = mutableListOf(JSONObject().put("type", "kind").put("kind", kind))
        var i = 0
        while (i < units.size) {
            val first = units[i]
            val src = StringBuilder(first.optString("text").trim())
            val merged = JSONArray()
            while (i + 1 < units.size && runsOn(units[i].optString("text"), units[i + 1].optString("text"))) {
                i += 1
                src.append(' ').append(units[i].optString("text").trim())
                merged.put(units[i].optInt("id"))
            }
            val items = JSONArray()
            if (kind == "ingredients") {
                src.split(listSplit).map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                    items.put(JSONObject().put("dst", StandIn.mark(it, to)).put("note", ""))
                }
            }
            out += JSONObject()
                .put("type", "unit")
                .put("id", first.optInt("id"))
                .put("src", src.toString())
                .put("dst", if (src.isBlank()) "" else StandIn.mark(src.toString(), to))
                .put("note", if (merged.length() > 0) "合并 ${merged.length() + 1} 行" else "")
                .put("items", items)
                .put("merged", merged)
            i += 1
        }
        return out
    }
}
