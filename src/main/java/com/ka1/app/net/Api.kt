/*
 * Sends HTTP requests through a shared OkHttp client on the IO dispatcher, building each URL from
 * the configured base and adding a Bearer header when a token is given. get and post go through
 * request, which parses the body as a JSON object and turns non-success responses into
 * ApiException. getArrayText and getBytes repeat the same steps but return the raw text or bytes.
 */
package com.ka1.app.net

import com.ka1.app.core.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Thin JSON client. Base URL = AppConfig.apiBaseURL;
 * Bearer added when a token is supplied.
 */
object Api {
    /**
     * code is the HTTP status; message is the server's "message" field or, failing that, the
     * status digits.
     */
    class ApiException(val code: Int, override val message: String) : Exception(message)

    private val client = KaHttp.base
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private fun urlOf(path: String): String {
        val base = AppConfig.apiBaseURL.trimEnd('/')
        val p = path.trimStart('/')
        return "$base/$p"
    }

    private suspend fun request(builder: Request.Builder, token: String?): JSONObject =
        withContext(Dispatchers.IO) {
            token?.let { builder.header("Authorization", "Bearer $it") }
            client.newCall(builder.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    // A body that is not JSON, or has a blank message, falls back to the status as
                    // text, for example "503".
                    val msg = runCatching { JSONObject(text).optString("message") }
                        .getOrNull()?.takeIf { it.isNotBlank() } ?: "${resp.code}"
                    throw ApiException(resp.code, msg)
                }
                // An empty success body gives an empty object instead of a parse error; a JSON
                // array body throws here.
                if (text.isBlank()) JSONObject() else JSONObject(text)
            }
        }

    suspend fun get(path: String, token: String? = null): JSONObject =
        request(Request.Builder().url(urlOf(path)).get(), token)

    suspend fun post(path: String, body: JSONObject, token: String? = null): JSONObject =
        request(
            Request.Builder().url(urlOf(path))
                .post(body.toString().toRequestBody(JSON)),
            token,
        )

    /** Raw response text, for endpoints that return something other than a JSON object (e.g. an array). */
    suspend fun getArrayText(path: String, token: String? = null): String =
        withContext(Dispatchers.IO) {
            val builder = Request.Builder().url(urlOf(path)).get()
            token?.let { builder.header("Authorization", "Bearer $it") }
            client.newCall(builder.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // The error message is only the status code, without the server's message field.
                if (!resp.isSuccessful) throw ApiException(resp.code, "${resp.code}")
                text
            }
        }

    /** Raw response bytes. Bearer via explicit token. */
    suspend fun getBytes(path: String, token: String? = null): ByteArray =
        withContext(Dispatchers.IO) {
            val builder = Request.Builder().url(urlOf(path)).get()
            token?.let { builder.header("Authorization", "Bearer $it") }
            client.newCall(builder.build()).execute().use { resp ->
                if (!resp.isSuccessful) throw ApiException(resp.code, "${resp.code}")
                // A missing body gives an empty array.
                resp.body?.bytes() ?: ByteArray(0)
            }
        }
}
