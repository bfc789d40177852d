/*
 * Relays on-device recognizer callbacks for one utterance to its LocalDialogueAsr; callbacks that
 * act are dropped once the generation moves past this session or the utterance has finished.
 * Partials feed the endpoint timer, while final results and errors end the utterance.
 */
package com.ka1.app.asr

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

internal class LocalDialogueAsrStartUtteranceListener(
    private val session: Int,
    private val asr: LocalDialogueAsr
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) = Unit
    override fun onBeginningOfSpeech() = Unit
    override fun onRmsChanged(rmsdB: Float) {
        dispatchLocalDialogueRmsIfActive(session, asr.generation, asr.finished, asr.ending, rmsdB, asr.onAudioLevel)
    }
    override fun onEndOfSpeech() = Unit
    override fun onPartialResults(partialResults: Bundle?) {
        if (session != asr.generation || asr.finished) return
        // Blank text, or a repeat of the last text, returns early without rearming the endpoint.
        val text = partialResults
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            ?.takeIf { it.isNotBlank() && it != asr.lastText }
            ?: return
        asr.lastText = text
        asr.onPartial(text, asr.curCode)
        // Each new partial moves the end to 1150 ms later, replacing any pending endpoint,
        // including the longer wait armed by stop.
        asr.armEndpoint(1150L)
    }
    override fun onError(error: Int) {
        if (session != asr.generation || asr.finished) return
        when (error) {
            // No match and speech timeout finish normally, keeping any partial text in lastText.
            SpeechRecognizer.ERROR_NO_MATCH,
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> asr.finish()
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                asr.fail("缺少录音权限")
            SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED,
            SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE ->
                asr.fail("该语言的离线语音包未安装：系统设置 → 语音识别/键盘 下载离线语言")
            else -> asr.fail("本地语音识别失败，请检查系统离线语音服务（$error）")
        }
    }
    override fun onResults(results: Bundle?) {
        if (session != asr.generation || asr.finished) return
        // A missing or blank final result keeps the last partial as the result.
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            ?.takeIf { it.isNotBlank() }
            ?.let { asr.lastText = it }
        asr.finish()
    }
    override fun onBufferReceived(buffer: ByteArray?) = Unit
    override fun onEvent(eventType: Int, params: Bundle?) = Unit
}
