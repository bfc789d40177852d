/*
 * Keeps the single current UpdateState in one private SharedPreferences file and rebuilds it on
 * read. Each write stores a state tag plus that state's fields. read switches on the tag and
 * returns Idle for an unknown or absent tag. Writes use apply, so the disk write is asynchronous
 * while later reads already see the new values in memory.
 */
package com.ka1.app.update

import android.content.Context
import java.io.File

object UpdatePersistence {
    private const val PREFERENCES = "kivo_update_state"
    private const val KEY_STATE = "state"
    private const val KEY_PATH = "path"
    private const val KEY_RECOVERABLE = "recoverable"
    private const val KEY_MESSAGE = "message"
    private const val KEY_VERSION = "version"
    private const val KEY_WORK_ID = "work_id"
    private const val KEY_FRACTION = "fraction"

    fun read(context: Context): UpdateState {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return when (prefs.getString(KEY_STATE, null)) {
            "failed" -> UpdateState.Failed(prefs.getBoolean(KEY_RECOVERABLE, true), prefs.getString(KEY_MESSAGE, "Update failed").orEmpty())
            "downloading" -> {
                val version = prefs.getInt(KEY_VERSION, 0)
                val id = prefs.getString(KEY_WORK_ID, null)
                // A stored Downloading needs a positive version and a non-blank work id; otherwise
                // the whole file is cleared and Idle is returned. The fraction defaults to -1 when
                // it was never written.
                if (version > 0 && !id.isNullOrBlank()) UpdateState.Downloading(version, id, prefs.getFloat(KEY_FRACTION, -1f))
                else UpdateState.Idle.also { clear(context) }
            }
            "ready" -> {
                val path = prefs.getString(KEY_PATH, null)
                val version = prefs.getInt(KEY_VERSION, 0)
                // Ready also needs the saved path to still name an existing file, so a deleted APK
                // resets the state to Idle.
                if (path != null && version > 0 && File(path).isFile) UpdateState.Ready(path, version)
                else UpdateState.Idle.also { clear(context) }
            }
            else -> UpdateState.Idle
        }
    }

    /**
     * Keys left over from earlier states, such as path or message, stay stored; the tag alone
     * decides which keys read uses.
     */
    fun writeDownloading(context: Context, versionCode: Int, workId: String, fraction: Float) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_STATE, "downloading")
            .putInt(KEY_VERSION, versionCode)
            .putString(KEY_WORK_ID, workId)
            .putFloat(KEY_FRACTION, fraction)
            .apply()
    }

    fun writeReady(context: Context, versionCode: Int, apk: File) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_STATE, "ready")
            .putString(KEY_PATH, apk.absolutePath)
            .putInt(KEY_VERSION, versionCode)
            .remove(KEY_MESSAGE)
            .apply()
    }

    /**
     * Any earlier version or path stays stored, but read ignores it under the failed tag.
     */
    fun writeFailed(context: Context, recoverable: Boolean, message: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_STATE, "failed")
            .putBoolean(KEY_RECOVERABLE, recoverable)
            .putString(KEY_MESSAGE, message)
            .apply()
    }

    /**
     * Removes every key, including the tag, so the next read returns Idle.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
