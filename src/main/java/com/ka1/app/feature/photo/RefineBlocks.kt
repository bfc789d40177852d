/*
 * Streams a refine pass for one photo crop from the backend and forwards each event to the
 * controller through applyRefineStep. The crop and its units are posted as JSON with a bearer
 * token. The reply is read line by line as server-sent events, and each payload is parsed by its
 * type into a PhotoRefineEvent. The pass counts as finished only after a done or error event. Any
 * other way out, including an HTTP error, a missing body, an early end of stream, an IO fault or
 * malformed JSON, becomes one Failed event carrying the same requestId.
 */
package com.ka1.app.feature.photo

import android.util.Base64
import com.ka1.app.feature.scene.KaSceneAPI
import com.ka1.app.feature.scene.core.KaSceneSSELine
import com.ka1.app.feature.scene.core.KaSceneSSEParser
import com.ka1.app.net.KaHttp
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the crop and its units to the backend's refine endpoint and hands every streamed event
 * on to the controller. Refusals, network faults and a stream that stops before `done` arrive as
 * [PhotoRefineEvent.Failed], so each pass ends through [DefaultPhotoTranslateController.finishRefine].
 */
internal suspend fun refineBlocks(
    payload: PhotoRefinePayload,
    from: String,
    to: String,
    units: List<PhotoRefineUnitPayload>,
    refineToken: String,
    requestId: Long,
    controller: DefaultPhotoTranslateController,
    geometry: PhotoScanGeometry,
) {
    val request = PhotoRefineRequest(payload.jpeg, payload.width, payload.height, from, to, units)
    // The image is Base64 encoded with NO_WRAP, so the JSON string holds no line breaks.
    val body = JSONObject()
        .put("image", Base64.encodeToString(request.jpeg, Base64.NO_WRAP))
        .put("width", request.width)
        .put("height", request.height)
        .put("from", request.from)
        .put("to", request.to)
        .put("units", JSONArray(request.units.map { JSONObject().put("id", it.id).put("text", it.text).put("box", JSONArray(it.box)) }))
    val call = Request.Builder()
        .url(KaSceneAPI.url("/photo/refine"))
        .header("Authorization", "Bearer $refineToken")
        .header("Accept", "text/event-stream")
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
    // Set only by a streamed Done or Failed event; it tells a completed stream apart from one that
    // stopped early.
    var ended = false
    val failure = try {
        // execute blocks the calling thread, and use closes the response on every path out.
        KaHttp.base.newCall(call).execute().use { resp ->
            if (!resp.isSuccessful) {
                // The error body's message is optional; a body that is not JSON gives null, and
                // messageForStatus chooses the text from the status code and that message.
                val message = runCatching { JSONObject(resp.body?.string().orEmpty()).optString("message") }.getOrNull()
                return@use PhotoRefinePolicy.messageForStatus(resp.code, message)
            }
            val source = resp.body?.source() ?: return@use "精准翻译中断，请重试"
            while (!ended) {
                // A null line means the stream ended, which exits the loop with ended still false.
                val line = source.readUtf8Line() ?: break
                when (val sse = KaSceneSSEParser.classify(line)) {
                    KaSceneSSELine.Ignore -> Unit
                    // A done marker line exits without setting ended, so it counts as an
                    // interruption unless a done or error event arrived before it.
                    KaSceneSSELine.Done -> break
                    is KaSceneSSELine.Payload -> refineEvent(JSONObject(sse.json))?.let { event ->
                        ended = event is PhotoRefineEvent.Done || event is PhotoRefineEvent.Failed
                        applyRefineStep(controller, event, payload, geometry, requestId)
                    }
                }
            }
            // Null means nothing is left to report, because the stream already delivered its own
            // terminal event.
            if (ended) null else "精准翻译中断，请重试"
        }
    } catch (e: IOException) {
        "网络异常，请稍后重试"
    } catch (e: org.json.JSONException) {
        "精准翻译中断，请重试"
    }
    // A local failure goes through the same step as a streamed error, so the controller ends the
    // pass the same way.
    failure?.let { applyRefineStep(controller, PhotoRefineEvent.Failed(it), payload, geometry, requestId) }
}

/** One SSE payload by its `type`; unknown types are skipped. */
private fun refineEvent(o: JSONObject): PhotoRefineEvent? = when (o.optString("type")) {
    "kind" -> PhotoRefineEvent.Kind(o.optString("kind"))
    "unit" -> PhotoRefineEvent.Unit(
        id = o.optInt("id"),
        src = o.optString("src"),
        dst = o.optString("dst"),
        note = o.optString("note"),
        items = o.optJSONArray("items").objects().map { PhotoIngredientItem(it.optString("dst"), it.optString("note")) },
        merged = o.optJSONArray("merged").let { a -> List(a?.length() ?: 0) { a!!.optInt(it) } },
    )
    "extra" -> PhotoRefineEvent.Extra(
        o.optString("src"), o.optString("dst"), o.optString("note"),
        o.optJSONArray("box").let { a -> List(a?.length() ?: 0) { a!!.optDouble(it) } },
    )
    "done" -> PhotoRefineEvent.Done(o.optInt("spentPoints"), o.optInt("scenePoints"), o.optBoolean("truncated"))
    "error" -> PhotoRefineEvent.Failed(o.optString("message").ifBlank { "精准翻译失败" })
    else -> null
}

/**
 * A null array gives an empty list, and a non-object entry becomes an empty object, so each
 * position still yields an item with empty fields.
 */
private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { optJSONObject(it) ?: JSONObject() }
