package com.ka1.app.core

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.ka1.app.net.Api
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Keeps the stack trace of an uncaught exception in a file, and sends it with the next start to
 * the diagnostics log endpoint (`POST /diag/log`, the one [KaDiagLogUploader] uses); the tree
 * names no crash endpoint of its own.
 */
object CrashReporter {
    private const val FILE = "crash-pending.txt"
    private const val PREFS = "ka1_crash"
    private const val KEY_LAUNCH = "launch_at"

    private fun file(ctx: Context) = File(ctx.filesDir, FILE)

    /** Chains to the previous handler, so the process still ends as the system decides. */
    fun install(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                val launchAt = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAUNCH, 0L)
                val up = if (launchAt > 0) " · ${(System.currentTimeMillis() - launchAt) / 1000}s after launch" else ""
                file(app).appendText("崩溃 · ${thread.name}$up\n${error.stackTraceToString()}\n")
            }
            previous?.uncaughtException(thread, error)
        }
    }

    fun markLaunchStart(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAUNCH, System.currentTimeMillis()).apply()
    }

    /** The file is removed only after the server took it, so a failed send is retried next start. */
    suspend fun uploadPending(ctx: Context) {
        val f = file(ctx)
        if (!f.exists()) return
        val lines = JSONArray()
        f.readLines().filter { it.isNotBlank() }.take(300).forEach {
            lines.put(JSONObject().put("t", f.lastModified()).put("s", it.take(600)))
        }
        val pi = runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0) }.getOrNull()
        val body = JSONObject()
            .put("device", KaDiagLogUploader.deviceId())
            .put("sid", "crash")
            .put("model", "${Build.MANUFACTURER} ${Build.MODEL}")
            .put("os", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            .put("ver", pi?.versionName ?: "?")
            .put("build", pi?.let { PackageInfoCompat.getLongVersionCode(it).toString() } ?: "?")
            .put("lines", lines)
        Api.post("/diag/log", body)
        f.delete()
    }
}
