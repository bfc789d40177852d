/*
 * Downloads an update APK described by the worker's input data, checks it against an
 * UpdateSecurityPolicy, and keeps it in a cache subdirectory. doWork builds a manifest from
 * inputData and validates it, then records the downloading state in UpdatePersistence before
 * calling download. download reuses an already verified APK or resumes a saved .part file with an
 * HTTP Range request. It streams to disk under a byte limit while publishing progress, then
 * verifies the SHA-256 and size and moves the file into place. Every outcome is written to
 * UpdatePersistence and also returned as a WorkManager Result using the companion's keys.
 */
package com.ka1.app.update

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.ka1.app.net.KaHttp
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateDownloadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Failures here are permanent because a retry would rebuild the same manifest from the
        // same input data.
        val manifest = try {
            inputManifest()
        } catch (throwable: Throwable) {
            UpdatePersistence.writeFailed(applicationContext, recoverable = false, message = safeMessage(throwable))
            return Result.failure(failureData(recoverable = false, message = safeMessage(throwable)))
        }
        val policy = DEFAULT_POLICY
        try {
            policy.requireManifestSafe(manifest)
        } catch (throwable: Throwable) {
            UpdatePersistence.writeFailed(applicationContext, recoverable = false, message = safeMessage(throwable))
            return Result.failure(failureData(recoverable = false, message = safeMessage(throwable)))
        }

        // -1f means progress is unknown until the first bytes arrive; the WorkRequest id lets
        // readers of the persisted state match it to this run.
        UpdatePersistence.writeDownloading(applicationContext, manifest.versionCode, id.toString(), -1f)

        return try {
            val file = download(manifest, policy)
            UpdatePersistence.writeReady(applicationContext, manifest.versionCode, file)
            Result.success(workDataOf(KEY_OUTPUT_PATH to file.absolutePath))
        } catch (throwable: UpdateSecurityException) {
            // The partial file is dropped so that a later run starts from byte zero and does not
            // resume bytes that failed a check; the result is marked recoverable but is not
            // retried automatically.
            deleteCurrentParts(manifest.versionCode)
            UpdatePersistence.writeFailed(applicationContext, recoverable = true, message = safeMessage(throwable))
            Result.failure(failureData(recoverable = true, message = safeMessage(throwable)))
        } catch (throwable: Exception) {
            // A stopped worker is not a failure: AppUpdater has already cleared the state.
            if (throwable is CancellationException) throw throwable
            // runAttemptCount starts at 0, so with a limit of 4, attempts 0 to 3 retry on
            // IOException and attempt 4 fails; any other exception fails at once.
            val recoverable = throwable is IOException && runAttemptCount < MAX_AUTOMATIC_RETRIES
            UpdatePersistence.writeFailed(applicationContext, recoverable = recoverable, message = safeMessage(throwable))
            if (recoverable) Result.retry() else Result.failure(failureData(recoverable = recoverable, message = safeMessage(throwable)))
        }
    }

    /**
     * Missing keys give version codes of 0 and empty URL or hash strings, which are left to
     * requireManifestSafe; a size equal to SIZE_NOT_PROVIDED becomes null, meaning no size check.
     */
    private fun inputManifest(): UpdateManifest = UpdateManifest(
        versionCode = inputData.getInt(KEY_VERSION_CODE, 0),
        minVersionCode = inputData.getInt(KEY_MIN_VERSION_CODE, 0),
        apkUrl = inputData.getString(KEY_APK_URL).orEmpty(),
        sha256 = inputData.getString(KEY_SHA256).orEmpty(),
        sizeBytes = inputData.getLong(KEY_SIZE_BYTES, SIZE_NOT_PROVIDED).takeIf { it != SIZE_NOT_PROVIDED },
    )

    private suspend fun download(manifest: UpdateManifest, policy: UpdateSecurityPolicy): File {
        val directory = updateDirectory(applicationContext).apply { mkdirs() }
        val target = File(directory, "kivo-update-${manifest.versionCode}.apk")
        val temporary = File(directory, "${target.name}.part")

        // A complete APK from an earlier run that still matches the hash is returned without any
        // network request.
        if (target.isFile && verifiedFile(target, manifest, policy)) {
            cleanupOldPackages(directory, target)
            return target
        }
        // A target that exists but fails verification is removed so the rename or copy below can
        // replace it.
        if (target.exists()) target.delete()

        // Resume from an existing partial download when there is one.
        val resumeOffset = temporary.length().coerceAtMost(policy.maxBytes)
        val request = Request.Builder()
            .url(manifest.apkUrl)
            .get()
            .apply { if (resumeOffset > 0L) header("Range", "bytes=$resumeOffset-") }
            .build()

        HTTP_CLIENT.newCall(request).execute().use { response ->
            if (resumeOffset > 0L && response.code == 416) {
                temporary.delete()
                throw IOException("Server rejected the saved download range")
            }
            if (!response.isSuccessful) throw IOException("APK server returned HTTP ${response.code}")
            val body = response.body ?: throw IOException("APK response body is empty")
            // A server may ignore Range and answer 200 with the full body; then resumed is false
            // and the stream below truncates the part file instead of appending to it.
            val resumed = resumeOffset > 0L && response.code == 206
            if (resumed) requireValidContentRange(response.header("Content-Range"), resumeOffset)
            val initialBytes = if (resumed) resumeOffset else 0L
            // For a 206 response the body length is only the remainder, so the saved prefix is
            // added. For example, 1000 saved bytes plus 4000 remaining gives 5000, while an
            // unknown length stays -1.
            val contentLength = body.contentLength().takeIf { it >= 0L }?.let { it + initialBytes } ?: -1L
            policy.requireResponseSafe(response.request.url.toString(), body.contentType()?.toString(), contentLength)
            // The size is compared only when both the manifest and the response state one.
            if (manifest.sizeBytes != null && contentLength >= 0L && contentLength != manifest.sizeBytes) {
                throw UpdateSecurityException("APK size does not match the update manifest")
            }

            var downloadedBytes = initialBytes
            java.io.FileOutputStream(temporary, resumed).use { output ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        downloadedBytes += read
                        // The limit is checked before writing, so no byte past maxBytes reaches
                        // the file.
                        if (downloadedBytes > policy.maxBytes) throw UpdateSecurityException("APK exceeds the download limit")
                        output.write(buffer, 0, read)
                        // Without a manifest size, the response length is used, and -1 yields
                        // progress -1.
                        publishProgress(downloadedBytes, manifest.sizeBytes ?: contentLength)
                    }
                    // Flushes the data to storage before the file is hashed and renamed.
                    output.fd.sync()
                }
            }
        }

        // The hash covers the whole file, including any prefix kept from an earlier attempt.
        if (!verifiedFile(temporary, manifest, policy)) {
            throw UpdateSecurityException("APK SHA-256 does not match the update manifest")
        }
        // Fall back to copying when the rename is not possible.
        if (!temporary.renameTo(target)) {
            temporary.inputStream().use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            temporary.delete()
        }
        // Deletes APKs and part files for other versions, keeping only the one just returned.
        cleanupOldPackages(directory, target)
        return target
    }

    private fun verifiedFile(file: File, manifest: UpdateManifest, policy: UpdateSecurityPolicy): Boolean {
        if (!file.isFile) return false
        // The digest supplies both the hash and the byte count checked below.
        val digest = file.inputStream().use { policy.digest(it) }
        if (!digest.sha256.equals(manifest.sha256, ignoreCase = true)) return false
        if (manifest.sizeBytes != null && digest.byteCount != manifest.sizeBytes) return false
        return true
    }

    private suspend fun publishProgress(downloaded: Long, expected: Long) {
        // For example, 50 of 200 bytes gives 0.25; an expected size of 0 or less gives -1.
        val progress = if (expected > 0L) (downloaded.toDouble() / expected).coerceIn(0.0, 1.0).toFloat() else -1f
        setProgress(workDataOf(KEY_PROGRESS to progress))
        // The version code is read again from inputData because only byte counts are passed in.
        UpdatePersistence.writeDownloading(applicationContext, inputData.getInt(KEY_VERSION_CODE, 0), id.toString(), progress)
    }

    private fun requireValidContentRange(header: String?, expectedStart: Long) {
        // From "bytes 1000-4999/5000" this takes 1000; a missing or malformed header yields null
        // and fails the check.
        val start = header?.substringAfter("bytes ", "")?.substringBefore('-')?.toLongOrNull()
        if (start != expectedStart) throw UpdateSecurityException("Server returned an invalid download range")
    }

    private fun cleanupOldPackages(directory: File, keep: File) {
        directory.listFiles()?.forEach { file ->
            if (file != keep && (file.name.endsWith(".apk") || file.name.endsWith(".apk.part"))) file.delete()
        }
    }

    private fun deleteCurrentParts(versionCode: Int) {
        val directory = updateDirectory(applicationContext)
        // Only this version's part file is removed; any finished APK is left alone.
        File(directory, "kivo-update-$versionCode.apk.part").delete()
    }

    private fun failureData(recoverable: Boolean, message: String) = workDataOf(
        KEY_RECOVERABLE to recoverable,
        KEY_ERROR_MESSAGE to message,
    )

    /**
     * Only security exceptions pass their own text on; IO and other errors get fixed wording, so
     * their details are neither persisted nor returned.
     */
    private fun safeMessage(throwable: Throwable): String = when (throwable) {
        is UpdateSecurityException -> throwable.message ?: "Update security validation failed"
        is IOException -> "Update download failed; retry when the network is available"
        else -> "Update download failed"
    }

    companion object {
        const val KEY_VERSION_CODE = "version_code"
        const val KEY_MIN_VERSION_CODE = "min_version_code"
        const val KEY_APK_URL = "apk_url"
        const val KEY_SHA256 = "sha256"
        const val KEY_SIZE_BYTES = "size_bytes"
        const val KEY_PROGRESS = "progress"
        const val KEY_OUTPUT_PATH = "output_path"
        const val KEY_RECOVERABLE = "recoverable"
        const val KEY_ERROR_MESSAGE = "error_message"

        private const val MAX_AUTOMATIC_RETRIES = 4
        /**
         * 200 MiB, which is 209,715,200 bytes.
         */
        private const val MAX_APK_BYTES = 200L * 1024L * 1024L
        /**
         * Marks an absent size in input data; it is public so callers can use the same value.
         */
        const val SIZE_NOT_PROVIDED = -1L

        /**
         * A read timeout of 0 disables it, so a slow but steady download is not cut off.
         */
        private val HTTP_CLIENT = KaHttp.base.newBuilder()
            .readTimeout(0L, TimeUnit.MILLISECONDS)
            .build()

        val DEFAULT_POLICY = UpdateSecurityPolicy(
            allowedHosts = setOf("updates.example"),
            maxBytes = MAX_APK_BYTES,
        )

        /**
         * Lives under cacheDir, which Android may clear, so a saved APK or part file can disappear
         * between runs.
         */
        fun updateDirectory(context: Context): File = File(context.cacheDir, "kivo-updates")
    }
}
