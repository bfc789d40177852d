/*
 * Checks cancellation and loads the library under the ownership lock, then creates the context
 * outside it and publishes the handle under the lock.
 */
package com.ka1.app.asr

import com.ka1.app.core.KaLog
import java.io.File

// Loads the native library once and creates the whisper context for the decoder.
internal class WhisperPrepareTask(
    private val decoder: WhisperBilingualDecoder,
    private val file: File,
    private val expected: Int,
) {
    fun run() {
        synchronized(decoder.ownership) {
            check(!decoder.closed && expected == decoder.epoch.get()) { "本地语音准备已取消" }
            if (!decoder.loaded) {
                System.loadLibrary("kivo_whisper")
                decoder.loaded = true
            }
        }
        if (decoder.pointer != 0L) return

        // The model loads without holding the lock, so a slow load does not block other holders.
        val handle = decoder.native.initContext(file.absolutePath)
            .takeIf { it != 0L }
            ?: error("本地语音模型无法加载，请检查可用内存")
        synchronized(decoder.ownership) { decoder.pointer = handle }
        KaLog.log("本地识别 · 模型加载完成")
    }
}
