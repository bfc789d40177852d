/*
 * Encodes instants as ISO-8601 UTC strings and decodes them leniently from strings and JSON
 * fields.
 */
package com.ka1.app.feature.scene.core

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.json.JSONException
import org.json.JSONObject

object KaSceneCoding {
    /**
     * Fractional seconds are dropped before formatting, so a round trip loses sub-second
     * precision.
     */
    fun encodeDate(date: Instant): String =
        DateTimeFormatter.ISO_INSTANT.format(date.truncatedTo(ChronoUnit.SECONDS))

    fun decodeDate(raw: String?): Instant? {
        if (raw.isNullOrBlank()) return null
        // Tries the strict UTC form first, then a form with an offset such as +02:00; any other
        // failure yields null.
        return runCatching { Instant.parse(raw) }.recoverCatching {
            OffsetDateTime.parse(raw).toInstant()
        }.getOrNull()
    }

    /**
     * Missing, blank or unparseable values throw JSONException naming the key.
     */
    fun requireDate(obj: JSONObject, key: String): Instant =
        decodeDate(obj.optString(key, "")) ?: throw JSONException("bad date: $key")
}
