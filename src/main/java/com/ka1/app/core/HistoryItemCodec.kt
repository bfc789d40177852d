package com.ka1.app.core

import org.json.JSONObject

/** 将一条对话记录写成 JSON。 */
fun encodeHistoryItem(item: HistoryItem): JSONObject = JSONObject().apply {
    put("from", item.from.code)
    put("to", item.to.code)
    put("src", item.src)
    put("dst", item.dst)
    put("at", item.at)
    // A null note is left out entirely; decoding reads a missing key the same as an explicit null.
    item.recognitionNote?.let { put("recognitionNote", it) }
}

/** 从磁盘 JSON 还原。坏行（语言码查不到等）返回 null。
 *  optString 对缺失/null 都给 ""，故 src 缺失不会 NPE；recognitionNote 缺键或显式 null 时为 null。 */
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
