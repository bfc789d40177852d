package com.ka1.app.core

import android.app.Application
import android.content.Context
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

    /** Set by [markLaunchStart]; read only by this process's handler, so it is not stored. */
    @Volatile private var launchAt = 0L

    private fun file(ctx: Context) = File(ctx.filesDir, FILE)

    /** Chains to the previous handler, so the process still ends as the system decides. */
    fun install(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                val start = launchAt
                val up = if (start > 0) " · ${(System.currentTimeMillis() - start) / 1000}s after launch" else ""
                file(app).appendText("崩溃 · ${thread.name}$up\n${error.stackTraceToString()}\n")
            }
            previous?.uncaughtException(thread, error)
        }
    }

    fun markLaunchStart() {
        launchAt = System.currentTimeMillis()
    }

    /** The file is removed only after the server took it, so a failed send is retried next start. */
    suspend fun uploadPending(ctx: Context) {
        val f = file(ctx)
        if (!f.exists()) return
        val at = f.lastModified()
        val lines = JSONArray()
        f.readLines().filter { it.isNotBlank() }.take(300).forEach {
            lines.put(JSONObject().put("t", at).put("s", it.take(600)))
        }
        Api.post("/diag/log", KaDiagLogUploader.logBody(ctx, "crash", lines))
        f.delete()
    }
}
