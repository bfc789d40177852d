package com.ka1.app.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.ka1.app.auth.AuthService
import com.ka1.app.net.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * 开发者诊断上报。
 * ① 总开关 pref `diag_enabled`：控制 [KaLog.verbose]；关闭时连带关闭上报；
 * ② 子开关 `upload_enabled`：只管上报，仅在总开关开启时生效。
 *
 * 日志行经 [KaLog.sink] 入队，批到 300 条或首行入队 8s 后 POST `/diag/log`。
 */
object KaDiagLogUploader {
    private const val PREFS = "ka1_diag"
    private const val KEY_ENABLED = "upload_enabled"
    private const val KEY_DIAG = "diag_enabled"
    private const val KEY_DEVICE = "device_id"
    private const val BATCH_LINES = 300      // 批到 300 条即刷
    private const val BATCH_DELAY_MS = 8000L // 否则首行入队后 8s 自动刷

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private val pending = ArrayList<JSONObject>()

    private var sp: SharedPreferences? = null
    private var appContext: Context? = null
    private var flushJob: Job? = null

    /** 整次会话唯一 sid。进程级常量，退出重开即换。 */
    private val sid: String = UUID.randomUUID().toString().replace("-", "").take(12)

    @Volatile
    var enabled: Boolean = false          // 子开关（是否上传）
        private set

    @Volatile
    var diagEnabled: Boolean = false      // 总开关（VERBOSE）
        private set

    /** 切换总开关并持久化；关闭总开关时连带关闭上报。返回切换后的状态。 */
    fun toggleDiag(): Boolean {
        diagEnabled = !diagEnabled
        sp?.edit()?.putBoolean(KEY_DIAG, diagEnabled)?.apply()
        // Switching diagnostics off also switches upload off and stores that, so the next bind
        // cannot restore upload alone.
        if (!diagEnabled && enabled) {
            setEnabled(false)
        }
        apply()
        return diagEnabled
    }

    /** 绑定：读持久化开关，装上/卸下日志 sink。 */
    fun bind(context: Context) {
        val app = context.applicationContext
        appContext = app
        sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        diagEnabled = sp!!.getBoolean(KEY_DIAG, false)
        // Upload stays off unless diagnostics are on, even if the stored flag says otherwise.
        enabled = sp!!.getBoolean(KEY_ENABLED, false) && diagEnabled   // 总开关关 → 子开关失效
        apply()
    }

    /** 子开关。关 → 清空残留队列。 */
    fun setEnabled(on: Boolean) {
        enabled = on
        sp?.edit()?.putBoolean(KEY_ENABLED, on)?.apply()
        // 只改子开关，不动总开关
        apply()
        if (on) {
            // 上传开启时打一条定位性诊断（经 KaLog 进入上报队列）
            KaLog.log("诊断上报 · 已开启 device=${deviceId()} model=${Build.MANUFACTURER} ${Build.MODEL}")
        }
    }

    /** 把开关状态推到 [KaLog]：verbose 随总开关；子开关开 → 装 sink，关 → sink=null 并清空队列。 */
    private fun apply() {
        KaLog.verbose = diagEnabled
        // With the sink removed, KaLog stops feeding append, and the queue is cleared so stale
        // lines are never sent later.
        KaLog.sink = if (enabled) ::append else null
        if (!enabled) synchronized(lock) { pending.clear() }   // 子开关关：丢弃残留
    }

    /** 稳定设备号：首次生成并持久化复用；未绑定时为 "unbound"。 */
    private fun deviceId(): String {
        val p = sp ?: return "unbound"
        p.getString(KEY_DEVICE, null)?.let { return it }
        // A 24-character hex ID taken from a random UUID with dashes removed. It is generated once
        // and stored.
        val id = UUID.randomUUID().toString().replace("-", "").take(24)
        p.edit().putString(KEY_DEVICE, id).apply()
        return id
    }

    /** [KaLog.sink] 的接收端。追加一行；批满即刷，否则首行入队后启动 8s 定时器。 */
    fun append(line: String) {
        // This check runs outside the lock. A line that races with disabling may be queued, but
        // the next apply clears it.
        if (!enabled) return
        synchronized(lock) {
            // line 截断 600
            pending.add(JSONObject().put("t", System.currentTimeMillis()).put("s", line.take(600)))
            val immediate = pending.size >= BATCH_LINES
            // A timer starts only for the first line after a flush. Reaching 300 lines cancels
            // that timer and flushes at once.
            if (flushJob == null || immediate) {
                flushJob?.cancel()
                flushJob = scope.launch {
                    if (!immediate) delay(BATCH_DELAY_MS)   // 批满 → 立刻刷
                    flush()
                }
            }
        }
    }

    /** 把队列批量 POST /diag/log。请求失败则丢弃该批，不回灌。 */
    private suspend fun flush() {
        val batch = synchronized(lock) {
            // The queue is copied and cleared, and flushJob is reset, under the lock. The next
            // appended line then starts a fresh timer instead of joining this batch.
            val copy = ArrayList(pending); pending.clear(); flushJob = null; copy
        }
        if (batch.isEmpty()) return
        val arr = JSONArray(); batch.forEach { arr.put(it) }
        val body = logBody(appContext, sid, arr)
        // A blank or missing email is left out, and the device ID identifies the sender.
        AuthService.user.value?.email?.takeIf { it.isNotBlank() }?.let { body.put("user", it) }
        // 不关联账户也上报（设备号兜底）；失败丢弃不回灌
        runCatching { Api.post("/diag/log", body) }
    }

    /** The `/diag/log` body: this device and app build, session [sid] and the [lines]. */
    internal fun logBody(ctx: Context?, sid: String, lines: JSONArray): JSONObject {
        val pi = try {
            ctx?.packageManager?.getPackageInfo(ctx.packageName, 0)
        } catch (_: Throwable) { null }
        return JSONObject()
            .put("device", deviceId())
            .put("sid", sid)
            .put("model", "${Build.MANUFACTURER} ${Build.MODEL}")
            .put("os", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            .put("ver", pi?.versionName ?: "?")
            .put("build", (if (Build.VERSION.SDK_INT >= 28) pi?.longVersionCode else @Suppress("DEPRECATION") pi?.versionCode?.toLong())?.toString() ?: "?")
            .put("lines", lines)
    }
}
