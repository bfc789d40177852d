/*
 * Sends one scene request per call and turns the reply into stream events. start picks the
 * endpoint and the `of` marker from the request kind. requestJSON builds the body from the session
 * and the data source's request context, and start enqueues an OkHttp call that shares its handle
 * with the returned cancellable. Each reply gets its own Reader, which tracks whether anything
 * streamed and the request id, passes delta text through a streaming JSON field, and routes every
 * end of the reply into finish, fail or transport. Events are dropped once the handle is
 * cancelled, and any balance an envelope carries goes to the relay before the outcome is emitted.
 */
package com.ka1.app.feature.scene

import com.ka1.app.auth.AuthService
import com.ka1.app.feature.scene.core.KaEmotionRegisterPolicy
import com.ka1.app.feature.scene.core.KaRuSlangPolicy
import com.ka1.app.feature.scene.core.KaRuSlangTable
import com.ka1.app.feature.scene.core.KaSceneDirectionPolicy
import com.ka1.app.feature.scene.core.KaSceneEndpoint
import com.ka1.app.feature.scene.core.KaSceneErrorPolicy
import com.ka1.app.feature.scene.core.KaSceneFinishGate
import com.ka1.app.feature.scene.core.KaSceneJson
import com.ka1.app.feature.scene.core.KaScenePayloadState
import com.ka1.app.feature.scene.core.KaSceneResponseEnvelope
import com.ka1.app.feature.scene.core.KaSceneResultFields
import com.ka1.app.feature.scene.core.KaSceneSSELine
import com.ka1.app.feature.scene.core.KaSceneSSEParser
import com.ka1.app.feature.scene.core.KaSceneServerCodeMap
import com.ka1.app.feature.scene.core.KaSceneServerErrorCode
import com.ka1.app.feature.scene.core.KaSceneStreamState
import com.ka1.app.feature.scene.core.KaSceneStreamingJSONField
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.feature.scene.core.KaSceneTransportError
import com.ka1.app.feature.scene.core.KaSceneUntrusted
import com.ka1.app.feature.scene.core.KaWordMemoPolicy
import com.ka1.app.net.KaHttp
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * The scene legs over HTTP: one POST per request with the bearer token, the reply read as SSE
 * `data:` lines (or one JSON object when streaming is off). Events arrive on OkHttp's thread;
 * after a cancel none are sent. The balance each reply carries goes to [balanceRelay].
 * Back-translation has no leg of its own: it is the understand leg with task "backTranslate",
 * since it reads the peer-language translation back into my language.
 */
class KaSceneAPIClient(
    private val source: KaSceneStoreDataSource,
    private val balanceRelay: KaSceneBalanceRelay,
) : KaSceneTranslating {

    override fun start(
        kind: KaSceneRequestKind,
        text: String,
        session: KaSceneSessionState,
        previousRaw: String?,
        onEvent: (KaSceneStreamEvent) -> Unit,
    ): KaSceneCancellable {
        // One handle serves both the cancellable returned below and the Reader's emit check, so a
        // cancel silences any event still in flight.
        val handle = KaSceneRequestHandle()
        // `of` names the result a follow-up leg refers to. Back-translation always refers to a
        // compose result. Explain says compose when the previous raw output decodes with a
        // translation, and understand otherwise. Compose and understand send null, and
        // JSONObject.put with null leaves the key out.
        val of = when (kind) {
            KaSceneRequestKind.BackTranslate -> KaSceneRequestKind.Compose.wire
            // The detail belongs to whichever result the previous raw output holds.
            KaSceneRequestKind.Explain ->
                if (KaSceneTurnMapping.fields(previousRaw)?.translation != null) KaSceneRequestKind.Compose.wire
                else KaSceneRequestKind.Understand.wire
            else -> null
        }
        // Back-translation is not composing: it runs in the understand direction and its result is
        // emitted as BackTranslation.
        val composing = kind == KaSceneRequestKind.Compose ||
            (kind == KaSceneRequestKind.Explain && of == KaSceneRequestKind.Compose.wire)
        // requestContext reads the store on the caller's thread before the call is made.
        val body = requestJSON(kind, text, session, source.requestContext(session, previousRaw), of, composing)
        // Understand and back-translation share one endpoint; the body's task field (kind.wire)
        // tells them apart.
        val path = when (kind) {
            KaSceneRequestKind.Compose -> KaSceneEndpoint.compose
            KaSceneRequestKind.Explain -> KaSceneEndpoint.explain
            KaSceneRequestKind.Understand, KaSceneRequestKind.BackTranslate -> KaSceneEndpoint.understand
        }
        // The header asks for SSE, but the server may still answer with plain JSON; Reader.read
        // checks the content type.
        val builder = Request.Builder().url(KaSceneAPI.url(path))
            .header("Accept", "text/event-stream")
            .post(body.toString().toRequestBody(JSON))
        // Without a token the request goes out unauthenticated, and the server's error reply comes
        // back through Reader.fail.
        AuthService.token?.let { builder.header("Authorization", "Bearer $it") }
        val call = KaHttp.base.newCall(builder.build())
        // The call is attached before enqueue, so a cancel that arrives right after start can
        // reach it.
        handle.attach(call)
        val reader = Reader(kind, composing, handle, onEvent)
        // Both callbacks run on OkHttp's thread. `use` closes the response after read returns,
        // including its early returns.
        call.enqueue(object : Callback {
            // OkHttp reports a cancelled call here as an IOException; transport checks the handle
            // and emits nothing in that case.
            override fun onFailure(call: Call, e: IOException) = reader.transport(e)
            override fun onResponse(call: Call, response: Response) = response.use { reader.read(it) }
        })
        return KaSceneCancellable { handle.cancel() }
    }

    /** Source and target follow the leg: compose (and a compose detail) goes mine → peer. */
    private fun requestJSON(
        kind: KaSceneRequestKind,
        text: String,
        s: KaSceneSessionState,
        ctx: KaSceneRequestContext,
        of: String?,
        composing: Boolean,
    ): JSONObject {
        // Compose, and an explain of a compose result, go mine → peer. Understand,
        // back-translation and an explain of an understand result go the other way.
        val direction = if (composing) KaSceneTranslateDirection.Compose else KaSceneTranslateDirection.Understand
        val from = KaSceneDirectionPolicy.sourceLanguage(direction, s.myLang, s.peerLang)
        val to = KaSceneDirectionPolicy.targetLanguage(direction, s.myLang, s.peerLang)
        val intimacy = s.resolvedIntimacy
        // An emotion is sent only when the register policy applies it at this tier. A custom
        // emotion also carries the name and description of the session entry whose id matches its
        // customID.
        val emotion = KaEmotionRegisterPolicy.check(s.emotion, intimacy.tier).appliedEmotion?.let { e ->
            KaSceneJson.encode(e).apply {
                s.customEmotions.firstOrNull { it.id == e.customID }?.let { c -> put("name", c.name).put("desc", c.desc) }
            }
        }
        // Null context values (no custom name, description or style) leave their keys out of the
        // scene object.
        val scene = JSONObject()
            .put("preset", s.preset.wire)
            .put("name", ctx.customSceneName)
            .put("description", ctx.customSceneDescription)
            .put("style", ctx.styleProfile)
            .put("intimacy", intimacy.value)
            .put("tier", intimacy.tier.rawValue)
            .put("address", s.address.wire)
            .put("emotion", emotion)
            .put("mat", ctx.matAllowedForCompose)
            // What the tier lets the model write: diminutives, ")))" depth, and the slang it may use.
            .put("diminutive", intimacy.tier.allowsDiminutive)
            .put("bracketLaughMax", intimacy.tier.maxBracketLaughDepth)
            .put("slang", JSONArray(KaRuSlangTable.bundledFallback.entries.filter { KaRuSlangPolicy.allowsGenerating(it, intimacy.tier) }.map { it.forms.first() }))
        val memos = JSONArray()
        // Only the memos the policy picks for this text are sent, each as its terms plus its kind.
        KaWordMemoPolicy.promptMemos(text, s.memos).forEach {
            memos.put(JSONObject().put("terms", JSONArray(it.terms)).put("kind", it.kind.wire))
        }
        // The text goes through KaSceneUntrusted.wrap, history keeps the context's order, and
        // `previous` is present only when previousRaw was given.
        return JSONObject()
            .put("task", kind.wire)
            .put("text", KaSceneUntrusted.wrap(text))
            .put("from", from.code)
            .put("to", to.code)
            .put("stream", KaSceneFeature.streamAllowed)
            .put("of", of)
            .put("scene", scene)
            .put("my", ctx.myProfile?.let(KaSceneJson::encode))
            .put("peer", ctx.peerProfile?.let(KaSceneJson::encode))
            .put("memos", memos)
            .put("history", JSONArray().apply { ctx.history.forEach { put(it.payload()) } })
            .put("previous", ctx.previousResultJSON)
    }

    /** Reads one reply; every path ends in exactly one Finished or Failed. */
    private inner class Reader(
        private val kind: KaSceneRequestKind,
        private val composing: Boolean,
        private val handle: KaSceneRequestHandle,
        private val onEvent: (KaSceneStreamEvent) -> Unit,
    ) {
        /**
         * An understand reply streams its "meaning" key. Every other kind, including
         * back-translation over the understand endpoint, streams "translation".
         */
        private val field = KaSceneStreamingJSONField(if (kind == KaSceneRequestKind.Understand) "meaning" else "translation")
        /**
         * Set by the first delta. It decides whether a failure reports Partial or NotStarted.
         */
        private var streamed = false
        /**
         * Taken from the response header and attached to every Failed event so the error can cite
         * it.
         */
        private var requestID: String? = null

        /**
         * Every event passes through here, so nothing reaches the view model after a cancel.
         */
        private fun emit(e: KaSceneStreamEvent) {
            if (!handle.isCancelled) onEvent(e)
        }

        private val state get() = if (streamed) KaSceneStreamState.Partial else KaSceneStreamState.NotStarted

        /**
         * Runs once per response on OkHttp's thread; every return path either emits a terminal
         * event or defers to transport.
         */
        fun read(resp: Response) {
            requestID = resp.header("X-Request-Id")
            val body = resp.body
            // On an error status the body is still decoded, for the server code, balance and
            // retry-after. A missing body decodes as an empty string.
            if (!resp.isSuccessful || body == null) {
                return fail(KaSceneResponseEnvelope.decode(body?.string().orEmpty()), resp.code)
            }
            try {
                // A JSON reply is one envelope. If it cannot be decoded, or is not terminal (for
                // example a lone delta), the reply ends as finish(null).
                if (body.contentType()?.subtype == "json") {
                    val env = KaSceneResponseEnvelope.decode(body.string())
                    if (env == null || !handle(env)) finish(null)
                    return
                }
                // readUtf8Line returns null at end of stream, which leaves the loop like a done
                // marker.
                val src = body.source()
                while (true) {
                    val line = src.readUtf8Line() ?: break
                    // Payload lines that do not decode into an envelope are skipped, and the loop
                    // goes on.
                    when (val l = KaSceneSSEParser.classify(line)) {
                        KaSceneSSELine.Ignore -> Unit
                        // A done marker with no done envelope reaches finish(null). With no result
                        // fields the payload is never Ok, so the reply ends in Failed.
                        KaSceneSSELine.Done -> break
                        is KaSceneSSELine.Payload ->
                            if (KaSceneResponseEnvelope.decode(l.json)?.let(::handle) == true) return
                    }
                }
            } catch (e: IOException) {
                // A read error mid-stream is reported like a connection failure, with the state as
                // Partial once a delta has arrived.
                return transport(e)
            }
            // The stream closed without a done message.
            finish(null)
        }

        /** True once the reply is over. */
        private fun handle(env: KaSceneResponseEnvelope): Boolean = when {
            // An error envelope inside the stream ends the reply with no HTTP status attached.
            env.isError -> { fail(env, null); true }
            env.type == "delta" -> {
                streamed = true
                // The field returns only newly visible text from its key; a chunk that adds
                // nothing visible emits no Delta.
                val d = field.append(env.deltaText.orEmpty())
                if (d.isNotEmpty()) emit(KaSceneStreamEvent.Delta(d))
                false
            }
            // Any other envelope type is ignored and reading goes on.
            env.isDone -> { finish(env); true }
            else -> false
        }

        private fun finish(env: KaSceneResponseEnvelope?) {
            // The balance is relayed first, whether the reply then succeeds or fails.
            env?.balance?.let(balanceRelay::apply)
            // An empty result counts as no result.
            val fields = env?.result?.takeIf { !it.isEmpty }
            // The finish gate combines finish reason, truncation, interruption, presence of fields
            // and whether anything streamed into the final stream state.
            val state = KaSceneFinishGate.streamState(
                env?.finishReason, env?.truncated == true, env?.interrupted == true, fields != null, streamed,
            )
            // The result is emitted before Finished or Failed, so the view model holds the fields
            // even when the reply then fails, for example when it was truncated.
            fields?.let(::emitResult)
            val classified = KaSceneServerCodeMap.classify(env?.code)
            // Precedence: refusal first, then a non-Ok payload from the server code, then missing
            // fields; only a reply that passes all three is Ok.
            val payload = when {
                env?.refused == true -> KaScenePayloadState.ModerationFallback
                classified.payload != KaScenePayloadState.Ok -> classified.payload
                fields == null -> KaScenePayloadState.Empty
                else -> KaScenePayloadState.Ok
            }
            // Success needs a Finished state, an Ok payload and no server code. Finished carries
            // the points (0 when absent) and the raw output.
            if (state == KaSceneStreamState.Finished && payload == KaScenePayloadState.Ok && classified.code == null) {
                emit(KaSceneStreamEvent.Finished(env?.points ?: 0, env?.raw))
                // A reply routed over the fallback carrier is fine but flagged (a silent row).
                if (env?.fallback == true) failWith(null, null, null, state, payload, true, null)
                return
            }
            // Every other outcome is Failed, carrying the server code, the fallback flag and the
            // retry-after seconds.
            failWith(classified.code, null, null, state, payload, env?.fallback == true, env?.retryAfterSeconds)
        }

        /**
         * A back-translation takes translation, then meaning, then an empty string. A compose or
         * compose-detail reply maps to a composition; the rest map to an understanding.
         */
        private fun emitResult(f: KaSceneResultFields) {
            emit(
                when {
                    kind == KaSceneRequestKind.BackTranslate ->
                        KaSceneStreamEvent.BackTranslation(f.translation ?: f.meaning.orEmpty())
                    composing -> KaSceneStreamEvent.Composition(KaSceneTurnMapping.composition(f))
                    else -> KaSceneStreamEvent.Understanding(KaSceneTurnMapping.understanding(f))
                },
            )
        }

        /**
         * Used for an HTTP error or an error envelope. The balance is still relayed, and the
         * server code's payload state is passed on.
         */
        private fun fail(env: KaSceneResponseEnvelope?, httpStatus: Int?) {
            env?.balance?.let(balanceRelay::apply)
            val c = KaSceneServerCodeMap.classify(env?.code)
            failWith(c.code, httpStatus, null, state, c.payload, false, env?.retryAfterSeconds)
        }

        /**
         * Silent after a cancel, so a user cancel never shows up as a network error.
         */
        fun transport(e: IOException) {
            if (handle.isCancelled) return
            // Order matters: ConnectException and NoRouteToHostException are SocketException
            // subclasses, so they must be checked before the SocketException case.
            val t = when (e) {
                is UnknownHostException -> KaSceneTransportError.HostNotFound
                is ConnectException -> KaSceneTransportError.CannotConnect
                is NoRouteToHostException -> KaSceneTransportError.NotConnected
                is SocketTimeoutException -> KaSceneTransportError.TimedOut
                is SSLException -> KaSceneTransportError.TlsFailed
                is SocketException -> KaSceneTransportError.ConnectionLost
                else -> KaSceneTransportError.Other
            }
            // A transport failure says nothing about the content, so the payload is reported as
            // Ok.
            failWith(null, null, t, state, KaScenePayloadState.Ok, false, null)
        }

        /**
         * Builds every Failed event in one place; KaSceneErrorPolicy turns all the inputs into one
         * reason.
         */
        private fun failWith(
            code: KaSceneServerErrorCode?,
            httpStatus: Int?,
            transport: KaSceneTransportError?,
            state: KaSceneStreamState,
            payload: KaScenePayloadState,
            carrierFallback: Boolean,
            retryAfter: Int?,
        ) {
            val reason = KaSceneErrorPolicy.reason(code, httpStatus, transport, state, payload, carrierFallback, retryAfter)
            emit(KaSceneStreamEvent.Failed(reason, state, requestID))
        }
    }

    private companion object {
        /**
         * The body is sent as UTF-8 JSON whatever the Accept header asks for.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
