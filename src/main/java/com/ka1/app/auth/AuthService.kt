package com.ka1.app.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.ka1.app.core.AppConfig
import com.ka1.app.core.Lang
import com.ka1.app.net.Api
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Sign-in and sign-out.
 * - The app's own backend (Api.post) takes e-mail + password and gives a token, which is stored.
 * - With AppConfig.mockBackend, e-mail and Google sign-in both use a local mock, so the app runs without the backend.
 */
object AuthService {

    data class CloudTranslation(
        val literal: String,
        val natural: String,
        val spentPoints: Int = 0     // points charged for this call
    )

    private lateinit var sp: SharedPreferences
    private val _user = MutableStateFlow<KaUser?>(null)
    val user: StateFlow<KaUser?> = _user.asStateFlow()
    private val _token = MutableStateFlow<String?>(null)
    val token: String? get() = _token.value
    val isLoggedIn: Boolean get() = _token.value != null

    /** Why the last operation failed (shown in the UI). */
    var lastError: String? = null

    fun bind(context: Context) {
        // Only the first bind takes effect. Because sp is lateinit, persist and logout need bind
        // to have run first.
        if (::sp.isInitialized) return
        sp = context.applicationContext.getSharedPreferences("ka1_auth", Context.MODE_PRIVATE)
        // The token is restored only when a stored user exists. isLoggedIn follows the token, not
        // the user.
        sp.getString("user", null)?.let {
            _user.value = JSONObject(it).toKaUser()
            _token.value = sp.getString("token", null)
        }
    }

    // Parses the voices array, skipping entries with an empty voiceId
    private fun parseVoiceList(arr: JSONArray?): List<KaVoice> {
        val out = mutableListOf<KaVoice>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val vid = o.optString("voiceId")
                // Entries without a voiceId are dropped. A missing or blank name falls back to the
                // default label.
                if (vid.isNotBlank()) {
                    out.add(
                        KaVoice(
                            voiceId = vid,
                            name = o.optString("name", "我的音色").ifBlank { "我的音色" },
                            createdAt = if (o.isNull("createdAt")) null else o.optString("createdAt", null)
                        )
                    )
                }
            }
        }
        return out
    }

    // Parses one user from the backend's JSON
    private fun JSONObject.toKaUser(): KaUser {
        val voices = parseVoiceList(optJSONArray("voices"))
        // The isNull check comes first because optString on a JSON null yields the text "null"
        // rather than the fallback.
        val active = if (isNull("activeVoiceId")) null else optString("activeVoiceId", null)
        val notices = mutableListOf<KaNotice>()
        optJSONArray("notices")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val nid = o.optString("id"); val txt = o.optString("text")
                // A notice is kept only when both its id and text are non-blank.
                if (nid.isNotBlank() && txt.isNotBlank()) notices.add(KaNotice(nid, txt))
            }
        }
        return KaUser(
            id = optString("id"),
            email = optString("email"),
            isMember = optBoolean("isMember"),
            seconds = optInt("seconds"),
            inviteCode = optString("inviteCode"),
            collectRemaining = if (has("collectRemaining")) optInt("collectRemaining") else 10,
            voiceChars = optInt("voiceChars"),
            voices = voices,
            activeVoiceId = active,
            voiceSlots = optInt("voiceSlots"),
            scenePoints = optInt("scenePoints"),
            notices = notices
        )
    }

    // Serializes the user's voice list as a JSON array
    private fun voicesArray(list: List<KaVoice>): JSONArray {
        val a = JSONArray()
        list.forEach { v ->
            a.put(JSONObject()
                .put("voiceId", v.voiceId)
                .put("name", v.name)
                .put("createdAt", v.createdAt ?: JSONObject.NULL))
        }
        return a
    }

    private fun persist(u: KaUser?, t: String?) {
        // In-memory state updates at once, while apply() writes the file asynchronously.
        _user.value = u
        _token.value = t
        sp.edit().also { e ->
            if (u != null) {
                // These keys must match what toKaUser reads, or the missing fields fall back to
                // defaults on the next bind.
                e.putString(
                    "user", JSONObject()
                        .put("id", u.id).put("email", u.email)
                        .put("isMember", u.isMember).put("seconds", u.seconds)
                        .put("voiceChars", u.voiceChars)
                        .put("voices", voicesArray(u.voices))
                        .put("activeVoiceId", u.activeVoiceId ?: JSONObject.NULL)
                        .put("voiceSlots", u.voiceSlots)
                        .put("inviteCode", u.inviteCode)
                        .put("collectRemaining", u.collectRemaining)
                        .put("scenePoints", u.scenePoints)
                        .put("notices", JSONArray().also { arr ->
                            u.notices.forEach { n -> arr.put(JSONObject().put("id", n.id).put("text", n.text)) }
                        }).toString()
                )
            }
            if (t != null) e.putString("token", t)
        }.apply()
    }

    /** Writes the latest user fields back into the local sign-in state */
    fun applyUser(u: KaUser) {
        // The current token is kept, and only the user is replaced.
        persist(u, _token.value)
    }

    /** Parses another user's public information */
    fun parsePublicUser(o: JSONObject): KaUser = o.toKaUser()

    suspend fun register(email: String, password: String, code: String? = null, inviteCode: String = ""): Boolean =
        authFlow("/auth/register", email, password, code, inviteCode)

    suspend fun login(email: String, password: String): Boolean =
        authFlow("/auth/login", email, password, null, "")

    /** Requests an e-mail verification code. null = success, otherwise the error text. purpose defaults to register */
    suspend fun sendCode(email: String, purpose: String = "register"): String? {
        val e = email.trim().lowercase()
        // This is a loose check: any string containing "@" and "." passes, for example "a.b@c".
        if (!e.contains("@") || !e.contains(".")) return "邮箱格式不正确"
        if (AppConfig.mockBackend) return null   // mock mode lets it through
        return try {
            Api.post("/auth/send-code", JSONObject().put("email", e).put("purpose", purpose))
            null
        } catch (e: Api.ApiException) { e.message }
        catch (_: Exception) { "验证码发送失败" }
    }

    /** Resets the password with an e-mail verification code (without signing in). true on success, else lastError. */
    suspend fun resetPassword(email: String, code: String, newPassword: String): Boolean {
        lastError = null
        val e = email.trim().lowercase()
        if (!e.contains("@") || !e.contains(".")) { lastError = "邮箱格式不正确"; return false }
        if (code.trim().isEmpty()) { lastError = "请输入验证码"; return false }
        if (newPassword.length < 6) { lastError = "新密码至少 6 位"; return false }
        if (AppConfig.mockBackend) return true
        return try {
            Api.post("/auth/reset-password", JSONObject().put("email", e).put("code", code.trim()).put("password", newPassword))
            true
        } catch (e: Api.ApiException) { lastError = e.message; false }
        catch (e: Exception) { lastError = e.message ?: "重置失败"; false }
    }

    /** Google sign-in: sends the e-mail and idToken to the backend in exchange for a session. */
    suspend fun signInWithGoogle(email: String?, idToken: String?): Boolean =
        social("/auth/google", JSONObject().put("email", email ?: "").put("id_token", idToken), email ?: "google_user@gmail.com")

    /** Refreshes the current user from the backend (the local state picks up the points too) */
    suspend fun refresh() {
        if (!isLoggedIn || AppConfig.mockBackend) return
        // A failed request leaves the local user unchanged.
        runCatching { Api.get("/me", token) }.getOrNull()?.let { persist(it.getJSONObject("user").toKaUser(), token) }
    }

    /** Acknowledges read notices (ids lists the notice ids). They are removed locally first, then the backend is told. */
    suspend fun ackNotices(ids: List<String>) {
        if (ids.isEmpty()) return
        val u = _user.value ?: return
        // Notices are removed locally before the request, and request failures are swallowed. They
        // stay hidden even if the server never records the ack.
        persist(u.copy(notices = u.notices.filter { it.id !in ids }), token)
        runCatching {
            val arr = JSONArray()
            ids.forEach { arr.put(it) }
            Api.post("/notice/ack", JSONObject().put("ids", arr), token)
        }
    }

    /** Redeems another user's invite code. null = success (user refreshed), otherwise the error text. */
    suspend fun redeemInvite(code: String): String? {
        val c = code.trim().uppercase()
        if (c.isEmpty()) return "请输入邀请码"
        if (!isLoggedIn) return "请先登录"
        return try {
            val r = Api.post("/redeem-invite", JSONObject().put("code", c), token)
            persist(r.getJSONObject("user").toKaUser(), token)
            null
        } catch (e: Api.ApiException) { e.message }
        catch (_: Exception) { "兑换失败" }
    }

    /** Redeems a gift code. null = success (user refreshed); otherwise the error text. */
    suspend fun redeemGift(code: String): String? {
        val c = code.trim().uppercase()
        if (c.isEmpty()) return "请输入礼品码"
        if (!isLoggedIn) return "请先登录"
        return try {
            val r = Api.post("/redeem-gift", JSONObject().put("code", c), token)
            persist(r.getJSONObject("user").toKaUser(), token)
            null
        } catch (e: Api.ApiException) {
            e.message
        } catch (_: Exception) {
            "兑换失败"
        }
    }

    /**
     * Uploads a recording to clone a voice.
     * audioBase64 = the audio bytes in base64; format = the audio format. null = success, otherwise the error text.
     */
    suspend fun cloneVoice(name: String, audioBase64: String, format: String): String? {
        if (!isLoggedIn) return "请先登录"
        if (AppConfig.mockBackend) return "克隆音色需要真实后端"
        return try {
            val r = Api.post(
                "/voice/clone",
                JSONObject().put("name", name).put("audioBase64", audioBase64).put("format", format),
                token
            )
            // A reply without a user object still counts as success and leaves the local user as
            // is. In voiceOp, a missing user is reported with failMsg instead.
            r.optJSONObject("user")?.let { persist(it.toKaUser(), token) }
            null
        } catch (e: Api.ApiException) { e.message }
        catch (_: Exception) { "建立音色失败" }
    }

    /** Synthesizes speech in the active voice. Returns the audio bytes, null on failure. */
    suspend fun synthesizeVoice(text: String): ByteArray? {
        if (!isLoggedIn || AppConfig.mockBackend) return null
        return try {
            val r = Api.post("/voice/tts", JSONObject().put("text", text), token)
            val b64 = r.optString("audioBase64", "")
            if (b64.isBlank()) null
            else {
                val bytes = Base64.decode(b64, Base64.DEFAULT)
                // Only voiceChars is updated, and only after the audio has decoded. A malformed
                // base64 string throws and the call returns null.
                if (r.has("charsLeft")) _user.value?.let { persist(it.copy(voiceChars = r.optInt("charsLeft")), token) }
                bytes
            }
        } catch (_: Exception) { null }
    }

    /** Renames a voice. null = success. */
    suspend fun renameVoice(voiceId: String, name: String): String? =
        voiceOp("/voice/rename", JSONObject().put("voiceId", voiceId).put("name", name), "重命名失败")

    /** Deletes a voice. null = success. */
    suspend fun deleteVoice(voiceId: String): String? =
        voiceOp("/voice/delete", JSONObject().put("voiceId", voiceId), "删除失败")

    /** Switches the active voice. null = success. */
    suspend fun selectVoice(voiceId: String): String? =
        voiceOp("/voice/select", JSONObject().put("voiceId", voiceId), "切换失败")

    private suspend fun voiceOp(path: String, body: JSONObject, failMsg: String): String? {
        if (!isLoggedIn || AppConfig.mockBackend) return "需要真实后端"
        return try {
            val r = Api.post(path, body, token)
            persist(r.getJSONObject("user").toKaUser(), token)
            null
        } catch (e: Api.ApiException) { e.message }
        catch (_: Exception) { failMsg }
    }

    /**
     * Calls the backend's cloud text translation.
     * Signed out / mock / failure → null (the caller should fall back to on-device translation). Success returns both versions, with the user refreshed.
     */
    suspend fun translateTextCloud(text: String, from: Lang, to: Lang): CloudTranslation? {
        // This returns before lastError is cleared, so an earlier error message survives a skipped
        // call.
        if (!isLoggedIn || AppConfig.mockBackend) return null
        lastError = null
        return try {
            val r = Api.post(
                "/translate/text",
                JSONObject().put("text", text).put("from", from.display).put("to", to.display),
                token
            )
            // The user is refreshed before the literal is checked, so a blank result still records
            // any points the server charged.
            r.optJSONObject("user")?.let { persist(it.toKaUser(), token) }
            val literal = r.optString("literal", "")
            if (literal.isBlank()) null
            else CloudTranslation(literal, r.optString("natural", ""), r.optInt("spentPoints", 0))
        } catch (e: Api.ApiException) {
            lastError = e.message; null
        } catch (_: Exception) {
            lastError = "云端翻译失败，已用端侧翻译"; null
        }
    }

    /** Reports usage time (in seconds) to the backend. */
    suspend fun commitUsage(seconds: Int) {
        // Zero or negative durations are not sent.
        if (!isLoggedIn || seconds <= 0 || AppConfig.mockBackend) return
        runCatching {
            Api.post("/usage/consume", JSONObject().put("seconds", seconds), token)
        }.getOrNull()?.let {
            persist(it.getJSONObject("user").toKaUser(), token)
        }
    }

    fun logout() {
        persist(null, null)
        sp.edit().clear().apply()
    }

    /** Deletes the account: the backend deletes it, then the local session is cleared. Returns null = success, otherwise the error text. */
    suspend fun deleteAccount(): String? {
        if (!isLoggedIn) return "未登录"
        // In mock mode no request is made, but the local session is still cleared.
        if (!AppConfig.mockBackend) {
            try {
                Api.post("/auth/delete", JSONObject(), token)
            } catch (e: Api.ApiException) {
                return e.message ?: "注销失败"
            } catch (_: Exception) {
                return "注销失败，请稍后再试"
            }
        }
        logout()
        return null
    }

    // ---------- internal ----------
    private suspend fun authFlow(path: String, email: String, password: String, code: String?, inviteCode: String): Boolean {
        lastError = null
        val e = email.trim().lowercase()
        if (!e.contains("@") || !e.contains(".")) { lastError = "邮箱格式不正确"; return false }
        if (password.length < 6) { lastError = "密码至少 6 位"; return false }
        // Local mock (runs without the backend)
        if (AppConfig.mockBackend) {
            val id = System.currentTimeMillis().toString(36)
            // Mock login grants 3600 seconds and a fixed token. The id is the current epoch millis
            // in base 36, so it differs on each login.
            persist(KaUser(id, e, seconds = 3600), "mock-token")
            return true
        }
        return try {
            // The code is sent only when given. The invite code is sent only when non-blank,
            // uppercased as in redeemInvite.
            val r = Api.post(path, JSONObject().put("email", e).put("password", password)
                .apply { if (code != null) put("code", code.trim()) }
                .apply { val c = inviteCode.trim().uppercase(); if (c.isNotEmpty()) put("inviteCode", c) })
            // Both the user and the token are read before persist runs. A response missing either
            // one throws, nothing is stored, and the call returns false.
            persist(r.getJSONObject("user").toKaUser(), r.getString("token"))
            true
        } catch (ex: Api.ApiException) {
            lastError = ex.message; false
        } catch (ex: Exception) {
            lastError = ex.message ?: "网络错误"; false
        }
    }

    private suspend fun social(path: String, body: JSONObject, fallbackEmail: String): Boolean {
        lastError = null
        if (AppConfig.mockBackend) {
            persist(KaUser(System.currentTimeMillis().toString(36), fallbackEmail, seconds = 3600), "mock-token")
            return true
        }
        return try {
            // This is posted without a token, and the reply supplies a new one.
            val r = Api.post(path, body)
            persist(r.getJSONObject("user").toKaUser(), r.getString("token"))
            true
        } catch (ex: Exception) {
            // Only server errors pass their message through; other failures show a generic text.
            // authFlow instead shows the exception's own message.
            lastError = (ex as? Api.ApiException)?.message ?: "登录失败"; false
        }
    }
}
