// Stands in for the app's backend at AppConfig.apiBaseURL: accounts, balances, voices, translation, scene, feedback, diagnostics.
package com.ka1.stubs

import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import kotlin.math.ceil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every endpoint the app calls, with request and reply keys as AuthService, KaSceneAPI,
 * KaRemoteConfig, DirectRoute, KaDiagLogUploader and the feedback calls build and read them.
 * State lives in memory for the server's run; one lock serialises the requests.
 */
class Backend : Dispatcher() {
    private class Refusal(val status: Int, message: String, val extra: JSONObject? = null) : Exception(message)

    private val random = SecureRandom()
    private val users = mutableMapOf<String, StubUser>()
    private val tokens = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    private val gifts = mutableMapOf<String, JSONObject>()
    private val feedback = mutableListOf<Pair<String, JSONObject>>()
    private val feedbackImages = mutableMapOf<String, ByteArray>()
    private val diag = mutableListOf<String>()
    private val sceneCalls = mutableMapOf<String, MutableList<Long>>()
    private val routed = linkedSetOf(
        "api.app.example", "asr.app.example", "app.example",
        "api.service.example", "asr.service.example", "service.example", "updates.example",
    )

    /** The `/scene/config` reply; the scene legs enforce its `features` and `limits`. Tests may edit it. */
    val sceneConfig: JSONObject = JSONObject()
        .put("features", JSONObject().put("enabled", true).put("billing", true).put("stream", true)
            .put("explain", true).put("mat", true).put("contextAsk", true).put("farField", true))
        .put("limits", JSONObject().put("maxInputChars", 500).put("maxHistoryTurns", 8)
            .put("maxContextTokens", 4000).put("maxPointsPerCall", 4000).put("ratePerMinute", 30)
            .put("contextMaxEntries", 12).put("contextMaxChars", 1200)
            .put("farGateHangover", 56).put("farGateFloorMilli", 12).put("farGateFactorX10", 25)
            .put("noisyGateHangover", 28))
        .put("systemFingerprint", "stand-in-1")
        .put("estimate", JSONObject().put("hit", 0.1).put("miss", 3.0).put("out", 9.0)
            .put("pointYuan", 0.0005).put("baseTokens", 7065))
        .put("asr", JSONObject().put("endpointDetection", true).put("endpointSensitivityX100", 0)
            .put("endpointLatencyLevel", 0).put("maxEndpointDelayMs", 2000).put("engineReuse", true))
        .put("onboarding", JSONObject().put("version", 1))

    // ---------- helpers for tests and the launcher ----------

    /** The last verification code sent to [email] (the server prints it, since no mail can be sent). */
    @Synchronized
    fun lastCode(email: String): String? = codes[email.trim().lowercase()]

    /** A one-time gift code granting cloud seconds. */
    @Synchronized
    fun createGiftCode(seconds: Int): String {
        val code = "GIFT" + alnum(6)
        gifts[code] = JSONObject().put("seconds", seconds)
        return code
    }

    /** Sets a balance outright, e.g. to 0 to see the app refuse. */
    @Synchronized
    fun setBalances(email: String, seconds: Int? = null, scenePoints: Int? = null) {
        val u = user(email)
        seconds?.let { u.seconds = it }
        scenePoints?.let { u.scenePoints = it }
    }

    /** A copy of the account's current user JSON, as `/me` answers it. */
    @Synchronized
    fun userJson(email: String): JSONObject = JSONObject(user(email).toJson().toString())

    /** Lines received on `/diag/log`, as "device: text". */
    @Synchronized
    fun diagLines(): List<String> = diag.toList()

    /** Hosts `/endpoints` maps to this machine. */
    @Synchronized
    fun routeHost(host: String) {
        routed += host
    }

    private fun user(email: String): StubUser =
        users[email.trim().lowercase()] ?: throw IllegalArgumentException("no account $email")

    // ---------- dispatch ----------

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = Replies.path(request)
        return try {
            val body = if (request.method == "POST") parse(request.body.readUtf8()) else JSONObject()
            route(request.method + " " + path, body, request)
        } catch (e: Refusal) {
            Replies.error(e.status, e.message ?: "请求失败", e.extra)
        } catch (e: Exception) {
            Replies.error(500, "服务器内部错误：${e.message}")
        }
    }

    private fun parse(text: String): JSONObject =
        if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { throw Refusal(400, "请求格式不正确") }

    private fun route(key: String, body: JSONObject, request: RecordedRequest): MockResponse = when (key) {
        "POST /auth/send-code" -> sendCode(body)
        "POST /auth/register" -> register(body)
        "POST /auth/login" -> login(body)
        "POST /auth/reset-password" -> resetPassword(body)
        "POST /auth/google" -> google(body)
        "GET /me" -> userReply(authed(request))
        "POST /auth/delete" -> deleteAccount(request)
        "POST /usage/consume" -> authed(request).let { u ->
            u.seconds = (u.seconds - body.optInt("seconds").coerceAtLeast(0)).coerceAtLeast(0)
            userReply(u)
        }
        "POST /redeem-invite" -> redeemInvite(authed(request), body.optString("code").trim().uppercase())
        "POST /redeem-gift" -> redeemGift(authed(request), body.optString("code").trim().uppercase())
        "POST /notice/ack" -> authed(request).let { u ->
            val ids = body.optJSONArray("ids") ?: JSONArray()
            val gone = (0 until ids.length()).map { ids.optString(it) }.toSet()
            u.notices.removeAll { it.optString("id") in gone }
            userReply(u)
        }
        "GET /scene/balance" -> Replies.json(JSONObject().put("points", authed(request).scenePoints))
        "GET /scene/config" -> Replies.json(sceneConfig)
        "GET /endpoints" -> Replies.json(JSONObject().put("endpoints", JSONObject().also { o ->
            routed.forEach { o.put(it, JSONArray().put("127.0.0.1")) }
        }))
        "POST /voice/clone" -> cloneVoice(authed(request), body)
        "POST /voice/rename" -> voiceOp(authed(request), body) { _, v ->
            val name = body.optString("name").trim()
            if (name.isEmpty()) throw Refusal(400, "请输入音色名称")
            v.put("name", name)
        }
        "POST /voice/delete" -> voiceOp(authed(request), body) { u, v ->
            u.voices.remove(v)
            if (u.activeVoiceId == v.optString("voiceId")) u.activeVoiceId = u.voices.firstOrNull()?.optString("voiceId")
        }
        "POST /voice/select" -> voiceOp(authed(request), body) { u, v -> u.activeVoiceId = v.optString("voiceId") }
        "POST /voice/tts" -> tts(authed(request), body.optString("text"))
        "POST /translate/text" -> translate(authed(request), body)
        "POST /scene/understand" -> sceneLeg("understand", body, request)
        "POST /scene/compose" -> sceneLeg("compose", body, request)
        "POST /scene/explain" -> sceneLeg("explain", body, request)
        "POST /photo/refine" -> photoRefine(body, request)
        "POST /diag/log" -> diagLog(body)
        "POST /feedback" -> postFeedback(authed(request), body)
        "GET /feedback/mine" -> authed(request).let { u ->
            val list = JSONArray()
            feedback.filter { it.first == u.id }.forEach { list.put(it.second) }
            Replies.json(JSONObject().put("records", list))
        }
        "GET /feedback/image" -> authed(request).let { u ->
            val id = request.requestUrl?.queryParameter("id").orEmpty()
            val mine = feedback.any { it.first == u.id && it.second.optString("id") == id }
            val bytes = feedbackImages[id]?.takeIf { mine } ?: throw Refusal(404, "图片不存在")
            Replies.bytes(bytes, "image/jpeg")
        }
        else -> throw Refusal(404, "接口不存在")
    }

    // ---------- accounts ----------

    private fun authed(request: RecordedRequest): StubUser {
        val header = request.getHeader("Authorization").orEmpty()
        if (!header.startsWith("Bearer ")) throw Refusal(401, "请先登录", code("auth_required"))
        // Tokens carry no lifetime here: one stops working only when resetPassword or
        // deleteAccount removes it, or when its user is gone.
        val id = tokens[header.removePrefix("Bearer ").trim()]
        return users.values.firstOrNull { it.id == id } ?: throw Refusal(401, "登录已过期，请重新登录", code("auth_expired"))
    }

    private fun userReply(u: StubUser): MockResponse = Replies.json(JSONObject().put("user", u.toJson()))

    private fun session(u: StubUser): MockResponse {
        val token = hex(16)
        tokens[token] = u.id
        return Replies.json(JSONObject().put("user", u.toJson()).put("token", token))
    }

    private fun email(body: JSONObject): String {
        val e = body.optString("email").trim().lowercase()
        if (!e.contains("@") || !e.contains(".")) throw Refusal(400, "邮箱格式不正确")
        return e
    }

    private fun sendCode(body: JSONObject): MockResponse {
        val e = email(body)
        val purpose = body.optString("purpose", "register")
        if (purpose == "register" && e in users) throw Refusal(409, "该邮箱已注册，请直接登录")
        if (purpose != "register" && e !in users) throw Refusal(404, "该邮箱未注册")
        // No mail is sent. The six-digit code, from 100000 to 999999, goes only to the console and
        // to codes, where lastCode reads it. It has no expiry time and lasts until checkCode
        // consumes it or a later send for the same address replaces it.
        val code = (100000 + random.nextInt(900000)).toString()
        codes[e] = code
        println("[stand-in] 验证码 $e ($purpose): $code")
        return Replies.json(JSONObject().put("sent", true))
    }

    private fun checkCode(e: String, code: String) {
        if (code.isBlank()) throw Refusal(400, "请输入验证码")
        if (codes[e] != code.trim()) throw Refusal(400, "验证码错误或已过期")
        codes.remove(e)
    }

    private fun checkPassword(p: String) {
        if (p.length < 6) throw Refusal(400, "密码至少 6 位")
    }

    private fun newUser(e: String, password: String?): StubUser {
        val u = StubUser("u" + hex(6), e, password, alnum(6))
        u.notices += JSONObject().put("id", "welcome-" + u.id).put("text", "欢迎使用，新用户赠送 10 分钟云端时长")
        users[e] = u
        return u
    }

    private fun register(body: JSONObject): MockResponse {
        val e = email(body)
        if (e in users) throw Refusal(409, "该邮箱已注册，请直接登录")
        val password = body.optString("password")
        checkPassword(password)
        val invite = body.optString("inviteCode").trim().uppercase()
        if (invite.isNotEmpty() && users.values.none { it.inviteCode == invite }) throw Refusal(400, "邀请码无效")
        checkCode(e, body.optString("code"))
        val u = newUser(e, password)
        if (invite.isNotEmpty()) grantInvite(u, invite)
        return session(u)
    }

    private fun login(body: JSONObject): MockResponse {
        val u = users[email(body)]
        if (u == null || u.password == null || u.password != body.optString("password")) throw Refusal(401, "邮箱或密码错误")
        return session(u)
    }

    private fun resetPassword(body: JSONObject): MockResponse {
        val e = email(body)
        val u = users[e] ?: throw Refusal(404, "该邮箱未注册")
        val password = body.optString("password")
        checkPassword(password)
        checkCode(e, body.optString("code"))
        u.password = password
        tokens.values.removeAll { it == u.id }
        return Replies.json(JSONObject().put("ok", true))
    }

    /** Sign-in is a stand-in: any non-empty id_token together with an e-mail address is accepted. */
    private fun google(body: JSONObject): MockResponse {
        if (body.optString("id_token").isBlank()) throw Refusal(401, "Google 登录失败，请重试")
        val e = email(body)
        return session(users[e] ?: newUser(e, null))
    }

    private fun deleteAccount(request: RecordedRequest): MockResponse {
        val u = authed(request)
        users.remove(u.email)
        tokens.values.removeAll { it == u.id }
        feedback.removeAll { it.first == u.id }
        return Replies.json(JSONObject().put("deleted", true))
    }

    // ---------- balances ----------

    private fun grantInvite(u: StubUser, code: String) {
        u.invitedBy = code
        u.seconds += 1800
    }

    private fun redeemInvite(u: StubUser, code: String): MockResponse {
        val owner = users.values.firstOrNull { it.inviteCode == code } ?: throw Refusal(400, "邀请码无效")
        if (owner === u) throw Refusal(400, "不能使用自己的邀请码")
        if (u.invitedBy != null) throw Refusal(409, "你已使用过邀请码")
        grantInvite(u, code)
        return userReply(u)
    }

    private fun redeemGift(u: StubUser, code: String): MockResponse {
        val gift = gifts[code] ?: throw Refusal(400, "礼品码无效")
        if (gift.has("usedBy")) throw Refusal(409, "礼品码已被使用")
        gift.put("usedBy", u.id)
        u.seconds += gift.optInt("seconds")
        return userReply(u)
    }

    // ---------- voices ----------

    private fun cloneVoice(u: StubUser, body: JSONObject): MockResponse {
        // The recording is decoded only to check that it is non-empty. It is not kept, so no voice
        // is learned, and the stored entry is just an id, a name and a time.
        val audio = runCatching { Base64.getMimeDecoder().decode(body.optString("audioBase64")) }.getOrNull()
        if (audio == null || audio.isEmpty()) throw Refusal(400, "录音为空，请重新录制")
        if (u.voices.size >= u.voiceSlots) throw Refusal(409, "音色名额已满，请先删除旧音色")
        val id = "v" + hex(4)
        u.voices += JSONObject().put("voiceId", id)
            .put("name", body.optString("name").trim().ifEmpty { "我的音色" })
            .put("createdAt", Instant.now().toString())
        if (u.activeVoiceId == null) u.activeVoiceId = id
        return userReply(u)
    }

    private fun voiceOp(u: StubUser, body: JSONObject, op: (StubUser, JSONObject) -> Unit): MockResponse {
        val v = u.voices.firstOrNull { it.optString("voiceId") == body.optString("voiceId") }
            ?: throw Refusal(404, "音色不存在")
        op(u, v)
        return userReply(u)
    }

    private fun tts(u: StubUser, text: String): MockResponse {
        if (text.isBlank()) throw Refusal(400, "没有要播报的文字")
        if (u.activeVoiceId == null) throw Refusal(400, "请先建立音色")
        val n = StandIn.chars(text)
        if (u.voiceChars < n) throw Refusal(402, "音色字符不足，请先购买")
        u.voiceChars -= n
        // The audio is tones from StandIn.toneWav, picked from the text's characters, not speech
        // in the active voice; only voiceChars is charged, by code-point count.
        val audio = Base64.getEncoder().encodeToString(StandIn.toneWav(text))
        return Replies.json(JSONObject().put("audioBase64", audio).put("charsLeft", u.voiceChars))
    }

    // ---------- translation and scene ----------

    private fun charge(u: StubUser, cost: Int) {
        if (u.scenePoints < cost) {
            throw Refusal(402, "译点不足，请先购买", code("insufficient_points")
                .put("needAtLeast", cost).put("balance", u.scenePoints))
        }
        u.scenePoints -= cost
    }

    private fun translate(u: StubUser, body: JSONObject): MockResponse {
        val text = body.optString("text")
        if (text.isBlank()) throw Refusal(400, "请输入要翻译的文字")
        val to = body.optString("to")
        val cost = ceil(StandIn.chars(text) / 100.0).toInt().coerceAtLeast(1)
        charge(u, cost)
        return Replies.json(JSONObject()
            .put("literal", StandIn.mark(text, to, "直译"))
            .put("natural", StandIn.mark(text, to))
            .put("spentPoints", cost)
            .put("user", u.toJson()))
    }

    private fun code(c: String): JSONObject = JSONObject().put("type", "error").put("code", c)

    /** Points by the same price table the app's estimator reads from `/scene/config`. */
    private fun scenePoints(inChars: Int, outChars: Int): Int {
        val e = sceneConfig.optJSONObject("estimate") ?: JSONObject()
        val yuan = (e.optInt("baseTokens") * e.optDouble("hit") + inChars * e.optDouble("miss") +
            outChars * e.optDouble("out")) / 1_000_000
        val cap = sceneConfig.optJSONObject("limits")?.optInt("maxPointsPerCall", 4000) ?: 4000
        return ceil(yuan / e.optDouble("pointYuan")).toInt().coerceIn(1, cap)
    }

    private fun sceneLeg(leg: String, body: JSONObject, request: RecordedRequest): MockResponse {
        val u = authed(request)
        val features = sceneConfig.optJSONObject("features") ?: JSONObject()
        val limits = sceneConfig.optJSONObject("limits") ?: JSONObject()
        if (!features.optBoolean("enabled", true) || (leg == "explain" && !features.optBoolean("explain", true))) {
            throw Refusal(403, "场景翻译暂未开放", code("feature_disabled"))
        }
        val text = body.optString("text").replace("\u27E6DATA\u27E7", "").replace("\u27E6/DATA\u27E7", "").trim()
        if (text.isEmpty()) throw Refusal(400, "请输入内容")
        val max = limits.optInt("maxInputChars", 0)
        if (max > 0 && StandIn.chars(text) > max) {
            throw Refusal(413, "内容过长，最多 $max 字", code("input_too_long").put("limit", max))
        }
        val history = body.optJSONArray("history") ?: JSONArray()
        val historyChars = (0 until history.length()).sumOf { history.optJSONObject(it)?.optString("content")?.length ?: 0 }
        val maxContext = limits.optInt("maxContextTokens", 0)
        if (maxContext in 1 until historyChars) {
            throw Refusal(413, "上下文过长", code("context_too_long").put("limit", maxContext))
        }
        val now = System.currentTimeMillis()
        val calls = sceneCalls.getOrPut(u.id) { mutableListOf() }.apply { removeAll { now - it >= 60_000 } }
        val rate = limits.optInt("ratePerMinute", 0)
        if (rate in 1..calls.size) {
            val wait = ((60_000 - (now - calls.first())) / 1000 + 1).toInt()
            throw Refusal(429, "操作过于频繁，请 $wait 秒后再试", code("rate_limited").put("retryAfterSec", wait))
        }
        val task = body.optString("task").ifEmpty { leg }
        val to = body.optString("to").ifEmpty { if (leg == "compose") "对方语言" else "中文" }
        // No model is called: SceneModel builds the result from the text and its punctuation,
        // while history is read only for the context limit and the cost.
        val result = SceneModel.answer(task, text, to)
        val raw = result.toString()
        val cost = scenePoints(StandIn.chars(text) + historyChars, raw.length)
        charge(u, cost)
        calls += now
        val done = JSONObject().put("type", "done").put("task", task).put("result", result).put("raw", raw)
            .put("points", cost).put("balance", u.scenePoints).put("via", "stand-in").put("finishReason", "stop")
        body.optString("of").takeIf { it.isNotEmpty() }?.let { done.put("of", it) }
        if (body.has("stream") && !body.optBoolean("stream", true)) return Replies.json(done)
        // The raw JSON output streams as `delta` pieces, as a model would write it.
        val step = (raw.length + 4) / 5
        val events = raw.chunked(step.coerceAtLeast(1)).map { JSONObject().put("type", "delta").put("text", it) }
        return Replies.sse(events + done)
    }

    private fun photoRefine(body: JSONObject, request: RecordedRequest): MockResponse {
        val u = authed(request)
        val image = runCatching { Base64.getMimeDecoder().decode(body.optString("image")) }.getOrNull()
        // The image is only checked to decode, to hold at least four bytes and to start with FF
        // D8. No text is read from it, since PhotoRefiner works from the sent units alone.
        if (image == null || image.size < 4 || image[0] != 0xFF.toByte() || image[1] != 0xD8.toByte()) {
            throw Refusal(400, "图片无效，请重试")
        }
        val all = body.optJSONArray("units") ?: JSONArray()
        val units = (0 until all.length()).mapNotNull { all.optJSONObject(it) }
        if (units.isEmpty()) throw Refusal(400, "没有可精修的文字")
        val used = units.take(PhotoRefiner.MAX_UNITS)
        val cost = 2 + used.sumOf { StandIn.chars(it.optString("text")) } / 200
        charge(u, cost)
        val done = JSONObject().put("type", "done").put("spentPoints", cost).put("scenePoints", u.scenePoints)
            .put("truncated", units.size > used.size)
        return Replies.sse(PhotoRefiner.events(used, body.optString("to")) + done)
    }

    // ---------- diagnostics and feedback ----------

    private fun diagLog(body: JSONObject): MockResponse {
        val lines = body.optJSONArray("lines") ?: JSONArray()
        val device = body.optString("device", "?")
        for (i in 0 until lines.length()) lines.optJSONObject(i)?.let { diag += "$device: ${it.optString("s")}" }
        return Replies.json(JSONObject().put("accepted", lines.length()))
    }

    private fun postFeedback(u: StubUser, body: JSONObject): MockResponse {
        val text = body.optString("text").trim()
        if (text.isEmpty()) throw Refusal(400, "请填写反馈内容")
        val id = "fb" + hex(5)
        var warning: String? = null
        val image = body.optString("image_base64").takeIf { it.isNotBlank() }?.let {
            runCatching { Base64.getMimeDecoder().decode(it) }.getOrNull()
        }
        if (image != null && image.size > 5 * 1024 * 1024) warning = "图片超过 5 MB，未上传"
        val stored = image?.takeIf { warning == null && it.isNotEmpty() }
        stored?.let { feedbackImages[id] = it }
        val record = JSONObject().put("id", id).put("text", text).put("meta", body.optString("meta"))
            .put("at", Instant.now().toString()).put("status", "pending").put("rewardMinutes", 0)
            .put("reviewReason", "").put("hasImage", stored != null)
        feedback += u.id to record
        return Replies.json(JSONObject().put("id", id).put("imageUploaded", stored != null)
            .put("record", record).put("warning", warning))
    }

    private fun hex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun alnum(n: Int): String = (1..n).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
}
