package com.ka1.app.core

import org.json.JSONObject

/** Writes one history record as JSON. */
fun encodeHistoryItem(item: HistoryItem): JSONObject = JSONObject().apply {
    put("from", item.from.code)
    put("to", item.to.code)
    put("src", item.src)
    put("dst", item.dst)
    put("at", item.at)
    // A null note is left out entirely; decoding reads a missing key the same as an explicit null.
    item.recognitionNote?.let { put("recognitionNote", it) }
}

/** Restores a record from stored JSON. A bad entry (an unknown language code, say) gives null.
 *  optString gives "" for a missing key or null, so a missing src cannot cause an NPE; recognitionNote is null when its key is missing or explicitly null. */
fun decodeHistoryItem(json: JSONObject): HistoryItem? {
    // An unknown language code on either side drops the whole record instead of guessing.
    val from = Lang.byCode(json.optString("from")) ?: return null
    val to = Lang.byCode(json.optString("to")) ?: return null
    return HistoryItem(
        from = from,
        to = to,
        src = json.optString("src"),
        dst = json.optString("dst"),
        at = json.optLong("at", 0L),
        recognitionNote = if (!json.isNull("recognitionNote")) json.optString("recognitionNote") else null,
    )
}
