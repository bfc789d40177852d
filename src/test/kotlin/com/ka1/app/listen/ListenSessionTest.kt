package com.ka1.app.listen

import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.net.Uri
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenEntry
import com.ka1.app.feature.listen.ListenFontScale
import com.ka1.launcher.ScreenDriver
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer

/** Listen mode from MainActivity down to the stand-in speech relay, fed by the AudioRecord shadow. */
@RunWith(RobolectricTestRunner::class)
class ListenSessionTest {
    private val mic = ToneThenSilence()

    /** The choreographer is paused, so frames follow the driver's clock and the bar's 更多 popup can be opened. */
    @Before
    fun feedMic() {
        ShadowAudioRecord.setSourceProvider { mic }
        ShadowChoreographer.setPaused(true)
    }

    /** The capture thread asks the shadow for its source on every read, so it must end before the next test. */
    @After
    fun stopMic() {
        mic.finish()
        mic.reader?.join(5000)
        ShadowAudioRecord.clearSource()
    }

    /** Opens listen, starts it and speaks one 1 s sentence: a partial first, then the paragraph, both on screen. */
    private fun listenToOneSentence(): Pair<ScreenDriver, ListenEntry> {
        // Semantics clicks reach home under the first-start walk-through, so it is left open.
        val d = ScreenDriver.launch()
        val state = d.activity.vm.listenController.state
        d.click("同声聆听")
        d.click("home-listen-toggle")
        assertTrue(d.texts().toString(), d.waitFor { state.value.partial.isNotBlank() && d.has(state.value.partial) })
        mic.release()
        assertTrue(d.waitFor { state.value.entries.singleOrNull()?.translated?.isNotBlank() == true })
        val entry = state.value.entries.single()
        assertTrue(d.texts().toString(), d.waitFor { d.has(entry.source) && d.has(entry.translated) })
        return d to entry
    }

    @Test
    fun transcribesAndTranslatesLiveAndCyclesTheFont() {
        val d = listenToOneSentence().first
        val vm = d.activity.vm
        assertTrue(d.has("远场拾音"))
        // The session hears English: a Chinese-tagged sentence is skipped, a mistag in Latin script is kept.
        assertTrue(vm.listenPort.listenShouldIgnore("你好", "zh"))
        assertFalse(vm.listenPort.listenShouldIgnore("Bonjour", "fr"))
        d.click("更多")
        d.click("字号：标准")
        assertEquals(ListenFontScale.Large, vm.listenController.state.value.fontScale)
        assertTrue(d.texts().toString(), d.has("字号：大"))
    }

    @Test
    fun savesTheSessionToHistory() {
        val (d, entry) = listenToOneSentence()
        d.click("更多")
        d.click("保存")
        assertTrue(d.waitFor { d.has("已保存到历史记录") })
        val item = d.activity.vm.history.value.first()
        assertEquals(listOf(entry.source, entry.translated, Lang.EN, Lang.ZH), listOf(item.src, item.dst, item.from, item.to))
        assertTrue(item.at > 0)
    }

    @Test
    fun sharesTheSessionAsATextFile() {
        val (d, entry) = listenToOneSentence()
        d.click("更多")
        d.click("分享")
        val activity = shadowOf(d.activity)
        assertTrue(d.waitFor { activity.peekNextStartedActivity() != null })
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        assertNotNull(uri)
        assertEquals("com.ka1.app.fileprovider", uri!!.authority)
        // The FileProvider maps listen_exports to the app's cacheDir/listen-exports; the file is read there.
        val cache = d.activity.vm.getApplication<Application>().cacheDir
        val file = File(File(cache, "listen-exports"), uri.lastPathSegment!!)
        assertEquals("${entry.source}\n${entry.translated}", file.readText())
    }

    /** The microphone: a 1 s 200 Hz tone, then, once released, silence, at about five times real time. */
    private class ToneThenSilence : ShadowAudioRecord.AudioRecordSource {
        private val released = CountDownLatch(1)
        @Volatile private var finished = false
        @Volatile var reader: Thread? = null
        private var sample = 0

        fun release() = released.countDown()

        fun finish() {
            finished = true
            released.countDown()
        }

        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            reader = Thread.currentThread()
            if (sample >= TONE) released.await()
            if (finished) return AudioRecord.ERROR_INVALID_OPERATION
            Thread.sleep(20)
            for (i in 0 until sizeInShorts) {
                val s = sample + i
                audioData[offsetInShorts + i] = if (s < TONE) (8000 * sin(2 * PI * 200 * s / 16000)).toInt().toShort() else 0
            }
            sample += sizeInShorts
            return sizeInShorts
        }

        private companion object {
            const val TONE = 16000
        }
    }
}
