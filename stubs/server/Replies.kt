// Stands in for the reply framing of the app's backend: JSON bodies, `{"message"}` errors and Server-Sent Events.
package com.ka1.stubs

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

/** Builds the three reply shapes the app reads: a JSON object, an error with `message`, an SSE stream. */
object Replies {
    /** The request's path without its query, "//" collapsed so "base/path" and "base//path" reach the same route. */
    fun path(request: RecordedRequest): String = request.path.orEmpty().substringBefore('?').replace(Regex("/+"), "/")

    fun json(body: JSONObject, status: Int = 200): MockResponse = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(body.toString())

    /** Non-2xx with `{"message": …}` (Api.ApiException reads it); [extra] adds keys such as the scene `code`. */
    fun error(status: Int, message: String, extra: JSONObject? = null): MockResponse {
        val body = JSONObject().put("message", message)
        extra?.keys()?.forEach { body.put(it, extra.get(it)) }
        return json(body, status)
    }

    fun bytes(data: ByteArray, contentType: String, status: Int = 200): MockResponse = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", contentType)
        .setBody(Buffer().write(data))

    /** One `data:` line per event, then `data: [DONE]`; chunked so the client reads them as a stream. */
    fun sse(events: List<JSONObject>): MockResponse {
        val text = StringBuilder(": stand-in stream\n\n")
        events.forEach { text.append("data: ").append(it.toString()).append("\n\n") }
        text.append("data: [DONE]\n\n")
        return MockResponse()
            .setHeader("Content-Type", "text/event-stream; charset=utf-8")
            .setHeader("Cache-Control", "no-cache")
            .setChunkedBody(Buffer().writeUtf8(text.toString()), 256)
    }
}
