// Stands in for ML Kit's com.google.mlkit.common.model.RemoteModelManager: the served common AAR's manager only hands work to the unserved translate library, so both packages are stand-ins.
package com.google.mlkit.common.model

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Keeps which models are "on the device" for this process. Nothing is fetched: a download just
 * records the model, a delete forgets it. Work runs on a background thread as in ML Kit, and the
 * real play-services Tasks deliver listeners added without an executor on the main thread.
 */
class RemoteModelManager private constructor() {
    /** Models on the "device"; translators read and fill it too. */
    internal val downloaded: MutableSet<RemoteModel> = ConcurrentHashMap.newKeySet()

    fun download(model: RemoteModel, conditions: DownloadConditions): Task<Void> =
        call { downloaded.add(model); null }

    fun deleteDownloadedModel(model: RemoteModel): Task<Void> =
        call { downloaded.remove(model); null }

    fun isModelDownloaded(model: RemoteModel): Task<Boolean> = call { model in downloaded }

    fun <T : RemoteModel> getDownloadedModels(type: Class<T>): Task<Set<T>> =
        call { downloaded.filterIsInstance(type).toSet() }

    /** Runs [work] on the models thread; the translators use it too so they see one order. */
    @Suppress("DEPRECATION") // Tasks.call(Executor, Callable) still runs and completes as documented.
    internal fun <T> call(work: () -> T?): Task<T> = Tasks.call(worker, Callable<T> { work() })

    companion object {
        private val instance = RemoteModelManager()

        private val worker: Executor = Executors.newSingleThreadExecutor { task ->
            Thread(task, "mlkit-models").apply { isDaemon = true }
        }

        @JvmStatic
        fun getInstance(): RemoteModelManager = instance
    }
}
