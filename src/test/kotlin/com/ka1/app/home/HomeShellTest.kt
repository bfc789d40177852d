/*
 * Drives the dialogue home screen through ScreenDriver and checks four behaviours: the mic meter
 * rises while the microphone hears a tone and drops to zero once listening stops, choosing listen
 * mode ends a running dialogue, a balance set on the backend shows in minutes after an auth
 * refresh, and the transcript follows new turns only while it sits at its end. The mic-driven
 * tests install an AudioRecord shadow source that stopMic clears after each test.
 */
package com.ka1.app.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.auth.AuthService
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

/** Home's dialogue mode from MainActivity: the mic meter, a mode switch, the balance row and the transcript following. */
@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    /**
     * The source is held by the AudioRecord shadow rather than by this test instance, so it is
     * cleared after every test to keep a later launch from reading the tone.
     */
    @After
    fun stopMic() = ShadowAudioRecord.clearSource()

    /** Starts a cloud dialogue from the mic while the microphone hears a steady 440 Hz tone. */
    private fun dialogueHearingATone(): ScreenDriver {
        // Each read fills the requested span with a sine and reports it all as read, so capture
        // never sees a short read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // A running sample counter kept across reads, so the sine's phase continues from one
            // buffer to the next.
            var n = 0L
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // At 16000 samples per second a buffer of size samples lasts size/16 ms, so a
                // 1600-sample read sleeps 100 ms and reads arrive at about real time.
                Thread.sleep(size / 16L)
                // Amplitude 8000 stays well inside the Short range of ±32767, and the phase
                // advances by 440/16000 of a cycle per sample.
                for (i in 0 until size) data[offset + i] = (8000 * sin(2 * PI * 440 * n++ / 16000)).toInt().toShort()
                return size
            }
        })
        val d = ScreenDriver.launch()
        d.click("开始对话")
        // Listening must already be on right after the click, before any frames are idled.
        assertTrue(d.activity.vm.listening.value)
        return d
    }

    /**
     * Bar heights are turned from pixels into dp by dividing by the display density; with no bar
     * on screen the result is 0.
     */
    private fun ScreenDriver.tallestMicBar(): Float =
        nodes().filter { it.config.getOrNull(SemanticsProperties.TestTag) == "home-mic-bar" }.maxOfOrNull { it.size.height / activity.resources.displayMetrics.density } ?: 0f

    @Test
    fun micShowsTheLevelWhileTheRelayHearsATone() {
        val d = dialogueHearingATone()
        // Polls until some bar is taller than 10 dp, which only a heard level should produce.
        assertTrue(d.waitFor { d.tallestMicBar() > 10f })
        d.activity.vm.stopListening()
        d.idle()
        // Because a missing bar also yields 0, this passes whether the bars are gone or flattened.
        assertEquals(0f, d.tallestMicBar())
    }

    @Test
    fun choosingAnotherModeEndsTheRunningDialogue() {
        val d = dialogueHearingATone()
        val vm = d.activity.vm
        // Picking another mode while the dialogue runs must stop listening and reset the meter
        // level to 0.
        d.click("同声聆听")
        assertFalse(vm.listening.value)
        assertEquals(0f, vm.micLevel.value)
        // A second click on the same entry leaves listen mode, and the dialogue's start button
        // comes back.
        d.click("同声聆听")
        assertTrue(d.texts().toString(), d.has("开始对话"))
    }

    @Test
    fun homeShowsTheSignedInBalance() {
        val d = ScreenDriver.launch()
        val email = signUp("balance")
        // 1800 seconds is what the screen must show as 30 minutes, 1800 / 60.
        StubServers.backend.setBalances(email, seconds = 1800)
        // The balance is only read again on refresh, so the screen shows it after this call.
        runBlocking { AuthService.refresh() }
        assertTrue(d.texts().toString(), d.waitFor { d.has("30 分钟") })
    }

    /** Thirty turns fill the list; a new turn shows while the list is at its end, and only flags itself once read back. */
    @Test
    fun aNewTurnScrollsIntoViewOnlyAtTheEnd() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        fun add(vararg ids: Long) {
            // Turns are written straight into the view model's flow, and each batch gets a second
            // of frames so the list can scroll to follow.
            vm._turns.value += ids.map { DialogueTurn(it, Lang.ZH, sourceText = "第${it}句", translation = "Turn $it") }
            d.idle(1000)
        }
        add(*LongArray(30) { it + 1L })
        assertTrue(d.texts().toString(), d.has("第30句"))
        val list = d.nodes().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
        // A negative y scrolls up by 3000 px, moving the list off its end before the next turn
        // arrives.
        list.config[SemanticsActions.ScrollBy].action!!(0f, -3000f)
        d.idle(1000)
        add(31)
        // Away from the end the new turn is not scrolled into view; the new-content chip appears
        // instead.
        assertFalse(d.texts().toString(), d.has("第31句"))
        d.click("↓ 有新内容")
        d.idle(1000)
        // The chip scrolls to the end and then disappears.
        assertTrue(d.texts().toString(), d.has("第31句") && !d.has("有新内容"))
        add(32)
        // Back at the end, the next turn shows with no chip to click.
        assertTrue(d.texts().toString(), d.has("第32句"))
    }
}
