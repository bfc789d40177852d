package com.ka1.app.dialogue

import android.os.Looper
import com.ka1.app.asr.KaSonioxAssemblerEvent
import com.ka1.app.asr.KaSonioxSentenceAssembler
import com.ka1.app.asr.KaSonioxToken
import com.ka1.app.asr.LocalDialogueAsr
import com.ka1.app.asr.SonioxAsr
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.feature.home.HomeLanguageAction
import com.ka1.app.vm.AppViewModel
import com.ka1.app.vm.insertDialogueTurnByReceipt
import com.ka1.launcher.ScreenDriver
import java.time.Duration
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class DialogueRulesTest {
    private val app = ScreenDriver.startApp()

    /** OkHttp reports one close twice (onClosing, onClosed): only the first moves the generation. */
    @Test
    fun aSessionReconnectsOnce() {
        val asr = SonioxAsr(app)
        asr.wantRunning = true
        asr.sessionGeneration = 3
        asr.scheduleReconnect(3, IdleSocket, "连接已断开，正在重连…")
        asr.scheduleReconnect(3, IdleSocket, "连接已断开，正在重连…")
        assertEquals(4L, asr.sessionGeneration)
        asr.wantRunning = false
    }

    /** Push-to-talk: a partial with no newer one for 1150 ms ends the utterance with that text. */
    @Test
    fun aQuietPartialEndsTheUtterance() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        val asr = LocalDialogueAsr(app)
        var ended: String? = null
        asr.onFinish = { ended = asr.lastText }
        asr.start(Lang.EN)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(speechResults("hello"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertNull(ended)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("hello", ended)
    }

    /** A turn whose translation finished late still lands where it was heard. */
    @Test
    fun turnsLandInReceiptOrder() {
        fun turn(id: Long) = DialogueTurn(id, Lang.ZH, sourceText = "$id")
        val landed = insertDialogueTurnByReceipt(listOf(turn(1), turn(3)), turn(2))
        assertEquals(listOf(1L, 2L, 3L), landed.map { it.id })
    }

    /** The recognizer's language decides the side when it is one of the pair; otherwise the script does. */
    @Test
    fun sideFollowsThePairThenTheScript() {
        val vm = AppViewModel(app)
        assertEquals(Lang.EN, vm.speakerOf("你好", "en"))
        assertEquals(Lang.ZH, vm.speakerOf("你好", "ja"))
        assertEquals(Lang.EN, vm.speakerOf("hello there", "de"))
        vm.updateLanguages(HomeLanguageAction.SelectTarget(Lang.TH))
        assertEquals(Lang.TH, vm.speakerOf("สวัสดีครับ", "de"))
    }

    /** A run held in a second language that a third language interrupts stays in the sentence. */
    @Test
    fun aThirdLanguageKeepsTheHeldRun() {
        val assembler = KaSonioxSentenceAssembler()
        assembler.ingest(listOf("你好" to "zh", " hola" to "es", " bonjour" to "fr").map { (t, l) -> KaSonioxToken(t, isFinal = true, language = l) }, 0.0)
        val sentence = assembler.flushFinals("end").filterIsInstance<KaSonioxAssemblerEvent.Sentence>().single().sentence
        assertEquals("你好 hola bonjour", sentence.orig)
    }

    private object IdleSocket : WebSocket {
        override fun request(): Request = Request.Builder().url("http://127.0.0.1/").build()
        override fun queueSize(): Long = 0
        override fun send(text: String): Boolean = false
        override fun send(bytes: ByteString): Boolean = false
        override fun close(code: Int, reason: String?): Boolean = false
        override fun cancel() = Unit
    }
}
