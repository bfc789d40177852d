// Stands in for ML Kit Translate's com.google.mlkit.nl.translate.Translator (not served; on-device translation can't be had here).
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager

/**
 * Translates between one language pair. As in ML Kit, both languages' models must be downloaded
 * first. No translation engine exists here, so the result marks the text with the target tag.
 */
class Translator internal constructor(options: TranslatorOptions) {
    private val source = TranslateRemoteModel.Builder(options.sourceLanguage).build()
    private val target = TranslateRemoteModel.Builder(options.targetLanguage).build()
    private val models = RemoteModelManager.getInstance()

    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void> =
        models.call { models.downloaded.addAll(listOf(source, target)); null }

    fun translate(text: String): Task<String> = models.call {
        check(source in models.downloaded && target in models.downloaded) {
            "翻译模型尚未下载（${source.language}→${target.language}）"
        }
        "[${target.language}] $text"
    }

    fun close() {}
}
