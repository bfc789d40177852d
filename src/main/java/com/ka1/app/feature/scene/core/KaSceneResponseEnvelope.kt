/*
 * Turns one JSON response message into an immutable envelope. The text overload parses first and
 * hands the object to the JSONObject overload. The nested "result" object and the integer fields
 * go through KaSceneResultFields helpers, and flags go through the private bool helper. The
 * isError and isDone getters classify the decoded message.
 */
package com.ka1.app.feature.scene.core

import org.json.JSONObject

/**
 * A single decoded response message of a scene request.
 */
data class KaSceneResponseEnvelope(
    val type: String? = null,
    // Read from the "text" key.
    val deltaText: String? = null,
    val task: String? = null,
    val of: String? = null,
    val result: KaSceneResultFields? = null,
    val points: Int = 0,
    val balance: Int? = null,
    val via: String? = null,
    val raw: String? = null,
    val finishReason: String = "",
    val truncated: Boolean = false,
    val fallback: Boolean = false,
    val refused: Boolean = false,
    val interrupted: Boolean = false,
    val estimated: Boolean = false,
    val code: String? = null,
    val message: String? = null,
    val retryAfterSeconds: Int? = null,
    val limit: Int? = null,
    val needAtLeast: Int? = null,
) {
    /**
     * When "type" is missing but "code" is present, this is true. For example, {"code":"x"} gives
     * isError true and also isDone true, since type is null.
     */
    val isError: Boolean get() = type == "error" || (code != null && type == null)
    /**
     * A message with any other type, such as "delta", is neither done nor an error.
     */
    val isDone: Boolean get() = type == "done" || type == null

    companion object {
        /**
         * opt returns null for a missing key, and "as? String" turns a value of the wrong type
         * into null. So {"type":5} decodes with type null rather than failing.
         */
        fun decode(obj: JSONObject): KaSceneResponseEnvelope {
            // Unreadable or missing values fall back to defaults: points to 0, finishReason to "",
            // flags to false, and every other field to null.
            return KaSceneResponseEnvelope(
                type = obj.opt("type") as? String,
                deltaText = obj.opt("text") as? String,
                task = obj.opt("task") as? String,
                of   = obj.opt("of") as? String,
                result = (obj.opt("result") as? JSONObject)?.let(KaSceneResultFields::decode),
                points = KaSceneResultFields.int(obj.opt("points")) ?: 0,
                balance = KaSceneResultFields.int(obj.opt("balance")),
                via     = obj.opt("via") as? String,
                raw     = obj.opt("raw") as? String,
                finishReason = (obj.opt("finishReason") as? String) ?: "",
                truncated    = bool(obj.opt("truncated")),
                fallback     = bool(obj.opt("fallback")),
                refused      = bool(obj.opt("refused")),
                interrupted  = bool(obj.opt("interrupted")),
                estimated    = bool(obj.opt("estimated")),
                code    = obj.opt("code") as? String,
                message = obj.opt("message") as? String,
                // "retryAfterSec" takes precedence over "retryAfterSeconds".
                retryAfterSeconds = KaSceneResultFields.int(obj.opt("retryAfterSec"))
                    ?: KaSceneResultFields.int(obj.opt("retryAfterSeconds")),
                limit = KaSceneResultFields.int(obj.opt("limit")),
                needAtLeast = KaSceneResultFields.int(obj.opt("needAtLeast")),
            )
        }

        fun decode(jsonText: String): KaSceneResponseEnvelope? {
            // Malformed text, or a top-level JSON array, makes the JSONObject constructor throw.
            // runCatching turns that into a null return instead of an exception.
            val obj = runCatching { JSONObject(jsonText) }.getOrNull() ?: return null
            return decode(obj)
        }

        // Accepts booleans as well as numbers (non-zero is true).
        private fun bool(any: Any?): Boolean = when (any) {
            is Boolean -> any
            is Number  -> any.toInt() != 0
            else       -> false
        }
    }
}
