/*
 * Finds, downloads and launches the install of a newer APK. check fetches the remote manifest,
 * validates it against the download worker's policy and compares it with the installed version
 * code. download rebuilds the manifest, enqueues unique WorkManager work keyed by version code and
 * polls it until it ends. state and reconcileState keep the persisted UpdateState in line with
 * both the expected manifest version and the real WorkManager work. resumePendingInstall reads a
 * Ready state, checks that the file sits in the update directory, launches the installer and
 * clears the stored state on success.
 */
package com.ka1.app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ka1.app.net.KaHttp
import com.ka1.app.update.UpdateDownloadWorker
import com.ka1.app.update.UpdateManifest
import com.ka1.app.update.UpdateManifestParser
import com.ka1.app.update.UpdatePersistence
import com.ka1.app.update.UpdateRequirement
import com.ka1.app.update.UpdateSecurityException
import com.ka1.app.update.UpdateState
import com.ka1.app.update.isInstallableReadyVersion
import com.ka1.app.update.isUpdateStateForManifest
import com.ka1.app.update.requirementFor
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Checks the remote version manifest → downloads a newer APK through WorkManager → hands it to the system installer.
 */
object AppUpdater {
    private val client = KaHttp.base
    /**
     * Wait between WorkInfo lookups in download, so onProgress fires at most about four times a
     * second.
     */
    private const val WORK_STATUS_POLL_MILLIS = 250L

    /**
     * versionName and changelog are for display only; download passes only the version, URL, hash
     * and size fields on to the worker.
     */
    data class UpdateInfo(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val changelog: String,
        val sha256: String,
        val force: Boolean,
        val minVersionCode: Int = 0,
        val sizeBytes: Long? = null,
    )

    fun currentVersionCode(context: Context): Int = runCatching {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        /**
         * On P and later the 64-bit longVersionCode is cut to its low 32 bits; any lookup failure
         * yields 0.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
    }.getOrDefault(0)

    /** Asks the server; returns UpdateInfo only when there is an update, otherwise null. */
    suspend fun check(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        // Any thrown error becomes null, including network, JSON and parse errors and the policy's
        // security exception, so null means either no update or a failed check.
        runCatching {
            client.newCall(Request.Builder().url(AppConfig.appVersionURL).get().build()).execute().use { r ->
                if (!r.isSuccessful) return@withContext null
                // A missing body becomes an empty string, which JSONObject rejects, so the result
                // is null.
                val rawText = r.body?.string().orEmpty()
                // The body is parsed twice: JSONObject supplies the display-only fields and the
                // parser supplies the validated manifest fields.
                val json = JSONObject(rawText)
                val manifest = UpdateManifestParser.parse(rawText)
                // Validation runs before the version comparison, so a newer manifest that fails
                // the policy is never reported.
                UpdateDownloadWorker.DEFAULT_POLICY.requireManifestSafe(manifest)
                val requirement = manifest.requirementFor(currentVersionCode(context))
                if (requirement == UpdateRequirement.None) return@withContext null
                UpdateInfo(
                    versionCode = manifest.versionCode,
                    versionName = json.optString("versionName", manifest.versionCode.toString()),
                    apkUrl = manifest.apkUrl,
                    changelog = json.optString("changelog", "修复问题、提升体验"),
                    sha256 = manifest.sha256,
                    force = requirement == UpdateRequirement.Forced,
                    minVersionCode = manifest.minVersionCode,
                    sizeBytes = manifest.sizeBytes,
                )
            }
        }.getOrNull()
    }

    /** Downloads the APK in the background through WorkManager, polling the work and reporting progress. Returns the File or null. */
    suspend fun download(context: Context, info: UpdateInfo, onProgress: (Float) -> Unit): File? =
        withContext(Dispatchers.IO) {
            val manifest = UpdateManifest(
                versionCode = info.versionCode,
                minVersionCode = info.minVersionCode,
                apkUrl = info.apkUrl,
                sha256 = info.sha256,
                sizeBytes = info.sizeBytes,
            )
            // The same policy check runs again here, so an UpdateInfo built outside check is still
            // validated before any work is enqueued.
            try {
                UpdateDownloadWorker.DEFAULT_POLICY.requireManifestSafe(manifest)
            } catch (e: UpdateSecurityException) {
                return@withContext null
            }
            // A null size is encoded as SIZE_NOT_PROVIDED, because the worker's input Data carries
            // a plain long. Work runs only with a network connection and retries with exponential
            // backoff starting at 15 seconds.
            val request = OneTimeWorkRequest.Builder(UpdateDownloadWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putInt(UpdateDownloadWorker.KEY_VERSION_CODE, manifest.versionCode)
                        .putInt(UpdateDownloadWorker.KEY_MIN_VERSION_CODE, manifest.minVersionCode)
                        .putString(UpdateDownloadWorker.KEY_APK_URL, manifest.apkUrl)
                        .putString(UpdateDownloadWorker.KEY_SHA256, manifest.sha256)
                        .putLong(UpdateDownloadWorker.KEY_SIZE_BYTES, manifest.sizeBytes ?: UpdateDownloadWorker.SIZE_NOT_PROVIDED)
                        .build(),
                )
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .build()
            val manager = WorkManager.getInstance(context.applicationContext)
            // With KEEP, a second enqueue for the same version code leaves the existing work in
            // place, so the work is followed by its unique name rather than by this request's id.
            val name = "kivo-update-${manifest.versionCode}"
            manager.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request)
            while (true) {
                // Takes the first WorkInfo under the unique name; an empty list or a failed lookup
                // ends the wait with null.
                val status = runCatching { manager.getWorkInfosForUniqueWork(name).get().first() }.getOrNull() ?: return@withContext null
                // Before the worker reports progress, -1 is passed, so callers should treat a
                // negative value as unknown.
                onProgress(status.progress.getFloat(UpdateDownloadWorker.KEY_PROGRESS, -1f))
                when (status.state) {
                    // Success counts only when the output path names an existing regular file.
                    // This method writes no persisted state.
                    WorkInfo.State.SUCCEEDED -> return@withContext status.outputData.getString(UpdateDownloadWorker.KEY_OUTPUT_PATH)?.let(::File)?.takeIf(File::isFile)
                    WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> return@withContext null
                    else -> delay(WORK_STATUS_POLL_MILLIS)
                }
            }
            @Suppress("UNREACHABLE_CODE") null
        }

    /** Reads the stored update state; clears it and returns Idle when it does not match the expected manifest version or can no longer be installed. */
    fun state(context: Context, expectedManifestVersion: Int? = null): UpdateState {
        val appContext = context.applicationContext
        val stored = UpdatePersistence.read(appContext)
        // When the stored state belongs to another manifest version, any running download it names
        // is cancelled, and a bad work id is ignored. The state is then cleared.
        if (expectedManifestVersion != null && !isUpdateStateForManifest(stored, expectedManifestVersion)) {
            (stored as? UpdateState.Downloading)?.let { downloading ->
                runCatching { WorkManager.getInstance(appContext).cancelWorkById(UUID.fromString(downloading.workId)) }
            }
            UpdatePersistence.clear(appContext)
            return UpdateState.Idle
        }
        // A Ready state survives only if it is still installable over the current version and
        // matches the expected version when one is given. Otherwise it is cleared to Idle.
        return when (stored) {
            is UpdateState.Ready -> if (
                isInstallableReadyVersion(stored.versionCode, currentVersionCode(appContext)) &&
                (expectedManifestVersion == null || stored.versionCode == expectedManifestVersion)
            ) stored else {
                UpdatePersistence.clear(appContext)
                UpdateState.Idle
            }
            else -> stored
        }
    }

    /** While downloading, updates the stored state from the actual state of the WorkManager work. */
    suspend fun reconcileState(context: Context, expectedManifestVersion: Int): UpdateState = withContext(Dispatchers.IO) {
        val appContext = context.applicationContext
        // state runs first, so a stale or mismatched state is already cleared and only a
        // Downloading state goes on.
        val current = state(appContext, expectedManifestVersion)
        if (current !is UpdateState.Downloading) return@withContext current
        val workId = runCatching { UUID.fromString(current.workId) }.getOrNull()
            ?: run {
                UpdatePersistence.writeFailed(appContext, recoverable = true, message = "下载任务已失效，请重试")
                return@withContext UpdatePersistence.read(appContext)
            }
        // The work is looked up by the stored id, not the unique name. A missing or failed lookup
        // is recorded as a recoverable failure.
        val status = runCatching { WorkManager.getInstance(appContext).getWorkInfoById(workId).get() }.getOrNull()
            ?: run {
                UpdatePersistence.writeFailed(appContext, recoverable = true, message = "下载任务已中断，请重试")
                return@withContext UpdatePersistence.read(appContext)
            }
        when (status.state) {
            WorkInfo.State.SUCCEEDED -> {
                val file = status.outputData.getString(UpdateDownloadWorker.KEY_OUTPUT_PATH)
                    ?.let(::File)
                    ?.takeIf(File::isFile)
                if (file != null) {
                    UpdatePersistence.writeReady(appContext, expectedManifestVersion, file)
                } else {
                    UpdatePersistence.writeFailed(appContext, recoverable = true, message = "下载结果已丢失，请重试")
                }
            }
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> UpdatePersistence.writeFailed(appContext, recoverable = true, message = "下载任务已中断，请重试")
            else -> {
                // Without reported progress, the last stored fraction is kept, so a stored 0.4
                // stays 0.4.
                val fraction = status.progress.getFloat(UpdateDownloadWorker.KEY_PROGRESS, current.fraction)
                UpdatePersistence.writeDownloading(appContext, expectedManifestVersion, current.workId, fraction)
            }
        }
        // The state is read back after the write, so the caller gets exactly what was persisted.
        UpdatePersistence.read(appContext)
    }

    /** Checks that the downloaded APK lies in the update directory before launching the install; clears the state once launched. */
    fun resumePendingInstall(context: Context, expectedManifestVersion: Int? = null): Boolean {
        // Without permission the method returns before touching the stored state, so a Ready state
        // stays until permission is granted.
        if (!canInstall(context)) return false
        val ready = state(context, expectedManifestVersion) as? UpdateState.Ready ?: return false
        val apk = File(ready.apkPath)
        val expectedDir = UpdateDownloadWorker.updateDirectory(context).canonicalFile
        // Canonical paths resolve symlinks and "..", so the APK must sit directly in the update
        // directory, not in a subfolder, and end in .apk. Any I/O error counts as a mismatch.
        val isTrustedPendingApk = runCatching {
            apk.isFile && apk.extension.lowercase() == "apk" && apk.canonicalFile.parentFile == expectedDir
        }.getOrDefault(false)
        if (!isTrustedPendingApk) {
            UpdatePersistence.clear(context.applicationContext)
            return false
        }
        val launched = install(context, apk)
        // Clearing follows only a started installer activity; the state is dropped even though the
        // user may still cancel the install.
        if (launched) UpdatePersistence.clear(context.applicationContext)
        return launched
    }

    /** Whether "install unknown apps" is allowed. */
    fun canInstall(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /**
     * Opens the unknown-sources settings page for this package; NEW_TASK lets a non-Activity
     * context start it, and a failed start is swallowed.
     */
    fun openInstallPermission(context: Context) {
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    /** Makes a content:// URI with FileProvider, then starts the system installer. */
    fun install(context: Context, apk: File): Boolean {
        // The authority must equal the FileProvider declared as packageName plus ".fileprovider".
        // This call sits outside the runCatching below, so its exception for a file outside the
        // provider paths reaches the caller.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the system installer open the content URI for this app's private
            // file.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // True means only that the installer activity started, not that the install finished.
        return runCatching { context.startActivity(intent); true }.getOrDefault(false)
    }
}
