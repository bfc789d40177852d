package com.ka1.app.vm

import androidx.lifecycle.viewModelScope
import com.ka1.app.asr.KaFarMicDirection
import com.ka1.app.core.KaRemoteConfig
import com.ka1.app.core.Lang
import kotlinx.coroutines.launch

/**
 * Listen mode's capture over [AppViewModel.listenAsr]: one-way recognition of [sessionFrom],
 * translated into [sessionTo], with the far-field microphone when the remote knobs allow it. Each
 * start takes a new generation, so callbacks of an earlier run drop out.
 */
class ListenCapturePort(private val model: AppViewModel) : com.ka1.app.feature.listen.ListenCapturePort {
    /** Fired once when capture ends by itself; cleared by [pause]. */
    var stopped: (() -> Unit)? = null
    var sessionFrom: Lang = Lang.ZH
        private set
    var sessionTo: Lang = Lang.EN
        private set
    private var generation = 0

    override fun start(
        from: Lang,
        to: Lang,
        onSentence: (source: String, translated: String) -> Unit,
        onPartial: (source: String) -> Unit,
        onStopped: () -> Unit,
    ) {
        val expected = ++generation
        sessionFrom = from
        sessionTo = to
        model.listenIgnoredCount = 0
        stopped = { model.listenFarMic.value = null; onStopped() }
        val far = KaFarMicDirection.AUTO.takeIf { KaRemoteConfig.knobs.farField }
        val asr = model.listenAsr
        asr.onPreview = { emitPartialIfCurrent(onPartial, it.orig, expected, model) }
        asr.onSentence = { s ->
            model.viewModelScope.launch { translateCapturedSentence(s.orig, this@ListenCapturePort, s.lang, model, s.trans, onSentence, expected) }
        }
        asr.onStatus = { message -> model.viewModelScope.launch { ListenCapturePortBanner(model, message, expected).run() } }
        asr.onStopped = { message ->
            model.viewModelScope.launch { ListenCapturePortStop(this@ListenCapturePort, model, message ?: "连接中断，聆听已暂停", expected).run() }
        }
        model.listenFarMic.value = far
        model.usageStartMs = System.currentTimeMillis()
        asr.start(from, to, twoWay = false, noisy = model._noisyMode.value, far = far)
    }

    override fun pause() {
        generation++
        stopped = null
        model.listenFarMic.value = null
        model.listenAsr.stop()
        model.commitCloudUsage()
    }

    /**
     * A sentence tagged with another language is skipped unless its script still reads as the
     * source (a mistagged sentence); untagged sentences are kept.
     */
    fun listenShouldIgnore(text: String, languageCode: String?): Boolean {
        val tagged = Lang.byCode(languageCode) ?: return false
        return tagged != sessionFrom && Lang.detect(text, sessionFrom, tagged) != sessionFrom
    }

    companion object {
        /** Whether the capture run numbered [expected] is still the model's current one. */
        fun isCurrentRun(expected: Int, model: AppViewModel): Boolean = model.listenPort.generation == expected
    }
}
