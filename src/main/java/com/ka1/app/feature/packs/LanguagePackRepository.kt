/*
 * Tracks which ML Kit translation models are on the device for a fixed list of target languages
 * and exposes them as a StateFlow of packs. Each pack pairs the shared Chinese source model with
 * one target model, so a pack counts as installed only when both report downloaded. refresh,
 * download and delete each hold one mutex, query or change models through RemoteModelManager, and
 * fold the results into pack state. SharedPreferences keeps a pending flag and a last error per
 * language, so an interrupted download survives a restart and is reported by the next refresh.
 */
package com.ka1.app.feature.packs

import android.content.Context
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.ka1.app.translate.await
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * modelManager defaults to the process-wide ML Kit instance, and any other manager passed in is
 * used for every query, download and delete.
 */
class LanguagePackRepository(
    context: Context,
    private val modelManager: RemoteModelManager = RemoteModelManager.getInstance(),
) {
    private val preferences = context.applicationContext
        .getSharedPreferences("kivo_language_packs", Context.MODE_PRIVATE)
    /**
     * refresh, download and delete hold this lock for their whole run, so those three never
     * interleave with each other.
     */
    private val operationMutex = Mutex()
    /**
     * Built with no requirements set, so downloads are not limited to Wi-Fi or charging.
     */
    private val conditions = DownloadConditions.Builder().build()
    private val chineseModel: TranslateRemoteModel = remoteModel(TranslateLanguage.CHINESE)

    /**
     * Starts as the fixed list with the state LanguagePack gives by default, until refresh
     * replaces it.
     */
    private val _packs = MutableStateFlow(defaultLanguagePacks())
    val packs: StateFlow<List<LanguagePack>> = _packs.asStateFlow()

    suspend fun refresh() {
        operationMutex.withLock {
            // Queried once per refresh. A failed query counts as not downloaded, so every pack
            // then falls through to the pending or stored-error checks instead of the
            // query-failure branch.
            val sourceDownloaded = runCatching { isDownloaded(chineseModel) }.getOrDefault(false)
            _packs.value = _packs.value.map { pack ->
                val targetDownloaded = runCatching {
                    // Short-circuits, so the target model is never queried while the source model
                    // is missing.
                    sourceDownloaded && isDownloaded(remoteModel(pack.languageTag))
                }
                when {
                    targetDownloaded.isFailure -> pack.copy(
                        state = PackState.Failed("无法查询语言包状态，请重试"),
                    )
                    // Both models present: any stale pending flag or error is dropped, so an
                    // install that finished after the app was killed still shows as Installed.
                    targetDownloaded.getOrThrow() -> {
                        clearPersistedState(pack.languageTag)
                        pack.copy(state = PackState.Installed)
                    }
                    // Pending still set while the models are absent means a download was cut off.
                    // Storing it as a failure clears the flag, so this branch fires once.
                    preferences.getBoolean(pendingKey(pack.languageTag), false) -> {
                        persistFailure(pack.languageTag, "上次下载未完成，请重试")
                        pack.copy(state = PackState.Failed("上次下载未完成，请重试"))
                    }
                    else -> {
                        // A stored reason from an earlier failed download or delete shows as
                        // Failed. With none, the pack is Missing.
                        val failure = preferences.getString(errorKey(pack.languageTag), null)
                        pack.copy(state = failure?.let { PackState.Failed(it) } ?: PackState.Missing)
                    }
                }
            }
        }
    }

    suspend fun download(languageTag: String) {
        operationMutex.withLock {
            // An unknown tag returns without any state change or stored record.
            val pack = _packs.value.firstOrNull { it.languageTag == languageTag } ?: return
            updateState(languageTag, PackEvent.DownloadRequested)
            // Pending is written and the old error cleared before any download starts, so a
            // process death mid-download is seen by a later refresh.
            preferences.edit()
                .putBoolean(pendingKey(languageTag), true)
                .remove(errorKey(languageTag))
                .apply()

            // The Chinese source model is needed alongside the target language model.
            runCatching {
                modelManager.download(chineseModel, conditions).await()
                modelManager.download(remoteModel(pack.languageTag), conditions).await()
                // Downloads that complete are checked again. A mismatch throws inside runCatching
                // and becomes a failure carrying this message.
                check(isDownloaded(chineseModel) && isDownloaded(remoteModel(pack.languageTag))) {
                    "ML Kit 尚未确认语言包已安装"
                }
            }.onSuccess {
                clearPersistedState(languageTag)
                updateState(languageTag, PackEvent.DownloadSucceeded)
            }.onFailure { error ->
                // A cancelled caller is no failure: the pending flag stays, and refresh reports it.
                if (error is CancellationException) throw error
                // A null or blank exception message falls back to the generic text.
                val reason = error.message?.takeIf(String::isNotBlank) ?: "下载失败，请重试"
                persistFailure(languageTag, reason)
                updateState(languageTag, PackEvent.DownloadFailed(reason))
            }
        }
    }

    /**
     * Applies RetryRequested before taking the lock. download then applies DownloadRequested in
     * turn.
     */
    suspend fun retry(languageTag: String) {
        updateState(languageTag, PackEvent.RetryRequested)
        download(languageTag)
    }

    suspend fun delete(languageTag: String) {
        operationMutex.withLock {
            // Only the target model is deleted. The Chinese model stays, since every other pack
            // needs it too.
            val pack = _packs.value.firstOrNull { it.languageTag == languageTag } ?: return
            runCatching {
                val targetModel = remoteModel(pack.languageTag)
                modelManager.deleteDownloadedModel(targetModel).await()
                check(!isDownloaded(targetModel)) { "ML Kit 尚未确认语言包已删除" }
            }.onSuccess {
                clearPersistedState(languageTag)
                updateState(languageTag, PackEvent.DeleteSucceeded)
            }.onFailure { error ->
                // A cancelled caller is no failure: the next refresh reads the model's state again.
                if (error is CancellationException) throw error
                val reason = error.message?.takeIf(String::isNotBlank) ?: "删除失败，请重试"
                // Stored like a download failure: if the model is in fact gone, refresh shows this
                // reason; if it is still present, refresh shows Installed and clears it.
                persistFailure(languageTag, reason)
                updateState(languageTag, PackEvent.DeleteFailed(reason))
            }
        }
    }

    private suspend fun isDownloaded(model: TranslateRemoteModel): Boolean =
        modelManager.isModelDownloaded(model).await()

    /**
     * Changes only the matching pack, through reducePackState. update reruns the lambda if the
     * flow changed in between.
     */
    private fun updateState(languageTag: String, event: PackEvent) {
        _packs.update { packs ->
            packs.map { pack ->
                if (pack.languageTag == languageTag) pack.copy(state = reducePackState(pack.state, event))
                else pack
            }
        }
    }

    /**
     * Pending is set to false instead of being removed. refresh reads it with a default of false,
     * so both read the same.
     */
    private fun persistFailure(languageTag: String, reason: String) {
        preferences.edit()
            .putBoolean(pendingKey(languageTag), false)
            .putString(errorKey(languageTag), reason)
            .apply()
    }

    private fun clearPersistedState(languageTag: String) {
        preferences.edit()
            .remove(pendingKey(languageTag))
            .remove(errorKey(languageTag))
            .apply()
    }

    /**
     * For TranslateLanguage.ENGLISH this gives "pending:en" and "error:en".
     */
    private fun pendingKey(languageTag: String) = "pending:$languageTag"
    private fun errorKey(languageTag: String) = "error:$languageTag"

    private companion object {
        /**
         * Only builds a model descriptor. Nothing is downloaded or checked here.
         */
        fun remoteModel(languageTag: String): TranslateRemoteModel =
            TranslateRemoteModel.Builder(languageTag).build()

        /**
         * Fifteen fixed target languages, in the order packs lists them. The size text is
         * display-only and is not read from ML Kit.
         */
        fun defaultLanguagePacks(): List<LanguagePack> = listOf(
            LanguagePack(TranslateLanguage.ENGLISH, "英语", "English", "约 30 MB"),
            LanguagePack(TranslateLanguage.RUSSIAN, "俄语", "Русский", "约 30 MB"),
            LanguagePack(TranslateLanguage.KOREAN, "韩语", "한국어", "约 30 MB"),
            LanguagePack(TranslateLanguage.JAPANESE, "日语", "日本語", "约 30 MB"),
            LanguagePack(TranslateLanguage.SPANISH, "西班牙语", "Español", "约 30 MB"),
            LanguagePack(TranslateLanguage.FRENCH, "法语", "Français", "约 30 MB"),
            LanguagePack(TranslateLanguage.GERMAN, "德语", "Deutsch", "约 30 MB"),
            LanguagePack(TranslateLanguage.PORTUGUESE, "葡萄牙语", "Português", "约 30 MB"),
            LanguagePack(TranslateLanguage.ITALIAN, "意大利语", "Italiano", "约 30 MB"),
            LanguagePack(TranslateLanguage.THAI, "泰语", "ไทย", "约 30 MB"),
            LanguagePack(TranslateLanguage.VIETNAMESE, "越南语", "Tiếng Việt", "约 30 MB"),
            LanguagePack(TranslateLanguage.ARABIC, "阿拉伯语", "العربية", "约 30 MB"),
            LanguagePack(TranslateLanguage.UKRAINIAN, "乌克兰语", "Українська", "约 30 MB"),
            LanguagePack(TranslateLanguage.TURKISH, "土耳其语", "Türkçe", "约 30 MB"),
            LanguagePack(TranslateLanguage.POLISH, "波兰语", "Polski", "约 30 MB"),
        )
    }
}
