// Stands in for the scene translation model behind /scene/understand, /scene/compose and /scene/explain.
package com.ka1.stubs

import org.json.JSONArray
import org.json.JSONObject

/** Computes the `result` object (KaSceneResultFields keys) of one scene task from the sent text. */
object SceneModel {
    /**
     * No model runs here. Every text field is the sent text marked by StandIn.mark, and the tone,
     * the subtext and the softer/firmer variants depend only on counts of ! and ? marks.
     */
    fun answer(task: String, text: String, to: String): JSONObject {
        val bangs = text.count { it == '!' || it == '！' }
        val asks = text.count { it == '?' || it == '？' }
        val breakdown = JSONArray()
        StandIn.words(text).distinct().take(3).forEach { w ->
            breakdown.put(JSONObject().put("term", w).put("note", StandIn.mark(w, to)))
        }
        val subtext = when {
            asks > 0 -> "对方在提问，期待你的回答"
            bangs > 0 -> "对方情绪较强，回应时注意语气"
            else -> null
        }
        return when (task) {
            "compose" -> JSONObject()
                .put("translation", StandIn.mark(text, to))
                .put("note", "共 ${StandIn.chars(text)} 字，按原意译出")
                .apply {
                    if (bangs > 0) {
                        put("risk", "语气较重，对方可能觉得生硬")
                        put("softer", StandIn.mark(text, to, "委婉"))
                        put("firmer", StandIn.mark(text, to, "坚决"))
                    }
                }
            "explain" -> JSONObject()
                .put("literal", StandIn.mark(text, to, "直译"))
                .put("subtext", subtext)
                .put("breakdown", breakdown)
            "backTranslate" -> JSONObject().put("translation", StandIn.mark(text, to))
            else -> JSONObject()
                .put("meaning", StandIn.mark(text, to))
                .put(
                    "tone",
                    JSONObject()
                        .put("label", if (bangs > 0) "激动" else if (asks > 0) "疑问" else "平静")
                        .put("intensity", (bangs + asks).coerceIn(1, 3)),
                )
                .put("literal", StandIn.mark(text, to, "直译"))
                .put("subtext", subtext)
                .put("breakdown", breakdown)
        }
    }
}
