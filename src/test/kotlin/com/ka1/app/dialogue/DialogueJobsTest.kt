/*
 * Drives whole dialogue flows through the launched app: cloud capture with billing and voice
 * playback, offline push-to-talk, a local engine that cannot load, and picture-in-picture. Each
 * test drives the activity's view model directly and uses the UI only to check what shows.
 * Robolectric shadows stand in for the devices: audio comes from a synthetic tone source, speech
 * results are triggered by hand, and media info is preset. Waits go through the screen driver's
 * polling, with real sleeps where background audio threads must run.
 */
package com.ka1.app.dialogue

import androidx.lifecycle.viewModelScope
import com.ka1.app.asr.WhisperModelStore
import com.ka1.app.auth.AuthService
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.onDevice
import com.ka1.app.passWalkThrough
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import java.io.RandomAccessFile
import java.util.Base64
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class DialogueJobsTest {
    /**
     * Cloud: a low voice, a pause, then a high voice still talking when the mic stops; the relay
     * hears zh then en. The second turn arrives only through the drain after stop.
     */
    @Test
    fun cloudDialogueTranslatesBillsAndSpeaks() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        val email = signUp("dialogue")
        runBlocking { assertNull(AuthService.cloneVoice("我", Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() }), "wav")) }
        ShadowAudioRecord.setSource(Tones())
        // A 500 ms duration with no preparation delay gives synthesized speech a length, so
        // playback can start and set the speaking tag.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        d.activity.withMic { vm.startListening() }
        assertTrue(d.waitFor { vm.turns.value.size == 1 })
        d.idle(1200)
        // The looper idle alone does not move the audio thread; at five times real time this sleep
        // lets Tones feed several seconds of audio, reaching the 1000 Hz voice.
        Thread.sleep(1200)
        vm.stopListening()
        assertTrue(d.waitFor { vm.turns.value.size == 2 })
        val (zh, en) = vm.turns.value
        // Each turn carries the other side's language.
        fun han(text: String) = text.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
        assertEquals(Lang.ZH, zh.speaker)
        assertTrue(zh.translation, zh.translation.isNotBlank() && !han(zh.translation))
        assertEquals(Lang.EN, en.speaker)
        assertTrue(en.translation, han(en.translation))
        // History is checked newest first, so the English turn leads.
        assertEquals(listOf(en.sourceText, zh.sourceText), vm.history.value.take(2).map { it.src })
        assertTrue(d.waitFor { StubServers.backend.userJson(email).getInt("seconds") < 600 })

        // The tag passed here is what speakingTag must echo back.
        vm.playTranslation(zh.translation, Lang.EN, "turn-${zh.id}")
        assertTrue(d.waitFor { vm.speakingTag.value == "turn-${zh.id}" })
        assertTrue(StubServers.backend.userJson(email).getInt("voiceChars") < 500)
    }

    /**
     * Offline push-to-talk: the on-device recognizer's partial becomes the preview, and its final
     * result after stop becomes one turn.
     */
    @Test
    fun offlinePushToTalkYieldsATranslatedTurn() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        vm.setCloudMode(false)
        vm.setOfflineMode(true)
        var packs = false
        // The language packs must be ready before recognition, so the turn's translation can
        // succeed.
        vm.viewModelScope.launch { vm.translator.prepare(Lang.ZH, Lang.EN); packs = true }
        assertTrue(d.waitFor { packs })
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)

        vm.startOfflinePtt(Lang.ZH)
        d.idle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnPartialResults(speechResults("你好"))
        d.idle()
        assertEquals("你好", vm.preview.value?.sourceText)
        vm.stopOfflinePtt()
        // The final result arrives only after stopOfflinePtt, so a late result must still yield
        // the turn.
        recognizer.triggerOnResults(speechResults("你好世界"))
        assertTrue(d.waitFor { vm.turns.value.isNotEmpty() })
        val turn = vm.turns.value.single()
        assertEquals(Lang.ZH, turn.speaker)
        // The expected text comes from the same translator, so the check covers where the
        // translation goes, not what it says.
        assertEquals(d.onDevice("你好世界", Lang.ZH, Lang.EN), turn.translation)
        assertNull(vm.offlinePttSide.value)
        assertEquals("你好世界", vm.history.value.first().src)
    }

    /** The model is in place but the native whisper library is not: local mode says so and stops. */
    @Test
    fun localModeReportsTheEngineCannotLoad() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        vm.setCloudMode(false)
        val model = vm.whisperModels.model
        model.parentFile!!.mkdirs()
        // A sparse file of exactly MODEL_BYTES plus verified = true lets the model pass as
        // present, leaving only the native engine to fail.
        RandomAccessFile(model, "rw").use { it.setLength(WhisperModelStore.MODEL_BYTES) }
        vm.whisperModels.verified = true
        d.activity.withMic { vm.startListening() }
        assertTrue(d.waitFor { vm.banner.value?.text == "本地语音模型无法加载，请检查可用内存" })
        assertFalse(vm.listening.value)
    }

    /** 画中画 asks the system for picture-in-picture; told it is in it, the window shows only the latest turns. */
    @Test
    fun pictureInPictureShowsTheLatestTurns() {
        val d = ScreenDriver.launch()
        d.passWalkThrough()
        // Seven turns with ids 1 to 7 overflow the small window, so the oldest must drop.
        d.activity.vm._turns.value = (1..7).map { DialogueTurn(it.toLong(), Lang.ZH, sourceText = "第${it}句", translation = "Line $it") }
        d.click("画中画")
        assertTrue(d.activity.isInPictureInPictureMode)
        d.activity.onPictureInPictureModeChanged(true, d.activity.resources.configuration)
        assertTrue(d.texts().toString(), d.waitFor { d.has("Line 7") && d.has("第2句") && !d.has("Line 1") && !d.has("画中画") })
    }

    /** 1 s at 200 Hz, 0.6 s of silence, then 1000 Hz without end; read at about five times real time. */
    private class Tones : ShadowAudioRecord.AudioRecordSource {
        /**
         * The sample counter persists across reads, so the tone schedule continues from one buffer
         * to the next.
         */
        private var n = 0L

        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            // At 16 kHz, sizeInShorts / 16 is the buffer length in ms; dividing by 5 sleeps a
            // fifth of that, e.g. 1600 shorts (100 ms) sleep 20 ms.
            Thread.sleep(sizeInShorts / 16L / 5)
            for (i in 0 until sizeInShorts) {
                // Sample 16000 is 1000 ms, where silence starts; sample 25600 is 1600 ms, where
                // the 1000 Hz tone starts.
                val ms = n * 1000 / 16000
                val hz = if (ms < 1000) 200 else if (ms < 1600) 0 else 1000
                audioData[offsetInShorts + i] = (8000 * sin(2 * PI * hz * n / 16000)).toInt().toShort()
                n++
            }
            return sizeInShorts
        }
    }
}
