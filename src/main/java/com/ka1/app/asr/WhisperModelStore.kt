/*
 * Keeps one pinned whisper model in no-backup storage and downloads it on demand. prepare holds a
 * mutex and runs on the IO dispatcher, so concurrent callers wait their turn. After a hash check
 * succeeds, the verified flag lets later calls skip rehashing while the size still matches.
 */
package com.ka1.app.asr

import android.content.Context
import com.ka1.app.update.sha256Digest
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient

class WhisperModelStore(context: Context) {
    internal val directory = File(context.noBackupFilesDir, "local-dialogue-model")
    internal val model = File(directory, "ggml-base-q5_1.bin")
    private val mutex = Mutex()
    internal val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.MINUTES)
        .build()
    internal var verified = false

    suspend fun prepare(onProgress: (Int) -> Unit): File = mutex.withLock {
        withContext(Dispatchers.IO) { downloadModel(onProgress) }
    }

    /**
     * Returns the model once its size and SHA-256 match; otherwise downloads it into a part file and
     * keeps it only when it matches, deleting what was written on any failure.
     */
    private suspend fun downloadModel(onProgress: (Int) -> Unit): File {
        // Fast path: once this instance has verified the hash, only the file length is checked
        // again.
        if (verified && model.length() == MODEL_BYTES) return model
        // A file of the right size already on disk is accepted after a full hash check, so nothing
        // is downloaded.
        if (model.length() == MODEL_BYTES && sha256(model) == MODEL_SHA256) {
            verified = true
            return model
        }
        model.delete()
        directory.mkdirs()
        val part = File(directory, model.name + ".part")
        try {
            downloadPublicModel(client, MODEL_URL, part, MODEL_BYTES, onProgress)
            // The rename is attempted only after the hash matches; a failed renameTo also fails
            // the check and throws IllegalStateException.
            check(sha256(part) == MODEL_SHA256 && part.renameTo(model)) { "本地语音模型校验失败，请重试" }
        } finally {
            // This also runs on success, but after a successful rename nothing is left under the
            // part name.
            part.delete()
        }
        verified = true
        onProgress(100)
        return model
    }

    private fun sha256(file: File): String = file.inputStream().use { sha256Digest(it).sha256 }

    companion object {
        const val MODEL_BYTES = 59707625L
        const val MODEL_SHA256 = "422f1ae452ade6f30a004d7e5c6a43195e4433bc370bf23fac9cc591f01a8898"
        const val MODEL_URL = "https://huggingface.co/ggerganov/whisper.cpp/resolve/362722b3fdcd2300b58a8286933ead1c48619667/ggml-base-q5_1.bin"
    }
}
