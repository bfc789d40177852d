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
 * Developer diagnostics upload.
 * ① Master switch, pref `diag_enabled`: controls [KaLog.verbose]; switching it off switches upload off too;
 * ② Sub-switch `upload_enabled`: governs upload only, and takes effect only while the master switch is on.
 *
 * Log lines are queued through [KaLog.sink] and POSTed to `/diag/log` once 300 are batched or 8 s after the first was queued.
 */
object KaDiagLogUploader {
    private const val PREFS = "ka1_diag"
    private const val KEY_ENABLED = "upload_enabled"
    private const val KEY_DIAG = "diag_enabled"
    private const val KEY_DEVICE = "device_id"
    private const val BATCH_LINES = 300      // flush once 300 lines are batched
    private const val BATCH_DELAY_MS = 8000L // otherwise flush 8 s after the first line was queued

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private val pending = ArrayList<JSONObject>()

    private var sp: SharedPreferences? = null
    private var appContext: Context? = null
    private var flushJob: Job? = null

    /** The one sid of the whole session. A process-wide constant; it changes when the app is restarted. */
    private val sid: String = UUID.randomUUID().toString().replace("-", "").take(12)

    @Volatile
    var enabled: Boolean = false          // sub-switch (whether to upload)
        private set

    @Volatile
    var diagEnabled: Boolean = false      // master switch (VERBOSE)
        private set

    /** Toggles the master switch and stores it; switching it off switches upload off too. Returns the new state. */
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

    /** Binds: reads the stored switches and installs or removes the log sink. */
    fun bind(context: Context) {
        val app = context.applicationContext
        appContext = app
        sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        diagEnabled = sp!!.getBoolean(KEY_DIAG, false)
        // Upload stays off unless diagnostics are on, even if the stored flag says otherwise.
        enabled = sp!!.getBoolean(KEY_ENABLED, false) && diagEnabled   // master switch off → sub-switch has no effect
        apply()
    }

    /** The sub-switch. Off → the leftover queue is cleared. */
    fun setEnabled(on: Boolean) {
        enabled = on
        sp?.edit()?.putBoolean(KEY_ENABLED, on)?.apply()
        // Changes only the sub-switch, not the master switch
        apply()
        if (on) {
            // Upload switched on: log one line that identifies the device (it enters the upload queue through KaLog)
            KaLog.log("诊断上报 · 已开启 device=${deviceId()} model=${Build.MANUFACTURER} ${Build.MODEL}")
        }
    }

    /** Pushes the switches to [KaLog]: verbose follows the master switch; sub-switch on → sink installed, off → sink=null and the queue cleared. */
    private fun apply() {
        KaLog.verbose = diagEnabled
        // With the sink removed, KaLog stops feeding append, and the queue is cleared so stale
        // lines are never sent later.
        KaLog.sink = if (enabled) ::append else null
        if (!enabled) synchronized(lock) { pending.clear() }   // sub-switch off: drop what is left
    }

    /** Stable device ID: generated once, stored and reused; "unbound" before bind. */
    private fun deviceId(): String {
        val p = sp ?: return "unbound"
        p.getString(KEY_DEVICE, null)?.let { return it }
        // A 24-character hex ID taken from a random UUID with dashes removed. It is generated once
        // and stored.
        val id = UUID.randomUUID().toString().replace("-", "").take(24)
        p.edit().putString(KEY_DEVICE, id).apply()
        return id
    }

    /** The receiving end of [KaLog.sink]. Appends one line; a full batch flushes at once, otherwise the first queued line starts an 8 s timer. */
    fun append(line: String) {
        // This check runs outside the lock. A line that races with disabling may be queued, but
        // the next apply clears it.
        if (!enabled) return
        synchronized(lock) {
            // line cut to 600 characters
            pending.add(JSONObject().put("t", System.currentTimeMillis()).put("s", line.take(600)))
            val immediate = pending.size >= BATCH_LINES
            // A timer starts only for the first line after a flush. Reaching 300 lines cancels
            // that timer and flushes at once.
            if (flushJob == null || immediate) {
                flushJob?.cancel()
                flushJob = scope.launch {
                    if (!immediate) delay(BATCH_DELAY_MS)   // full batch → flush at once
                    flush()
                }
            }
        }
    }

    /** POSTs the queue to /diag/log as one batch. A failed request drops the batch; it is not queued again. */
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
        // Sent even without an account (the device ID identifies it); on failure dropped, not queued again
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
