package com.ka1.app.translate

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.ka1.app.core.Lang
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the task finishes; failure is rethrown to the caller.
 */
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnSuccessListener { cont.resume(it) }
    addOnFailureListener { cont.resumeWithException(it) }
    // A cancelled task cancels the waiting coroutine.
    addOnCanceledListener { cont.cancel() }
}

/** Queries the ML Kit translation models installed on this device and returns their languages; an empty list when the query fails. */
suspend fun installedTranslateLanguages(
    modelManager: RemoteModelManager = RemoteModelManager.getInstance(),
): List<Lang> = try {
    val installed = modelManager.getDownloadedModels(TranslateRemoteModel::class.java)
        .await()
        .mapNotNull { it.language }
        .toSet()
    // Order follows Lang.entries; languages whose code is null never match.
    Lang.entries.filter { it.mlKit in installed }
} catch (e: Throwable) {
    emptyList()
}
