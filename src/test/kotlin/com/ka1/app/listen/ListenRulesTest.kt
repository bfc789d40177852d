/*
 * Checks the listen-mode rules directly, feeding sentences through an in-memory capture port into
 * a DefaultListenSessionController that files sessions in an in-memory history store. Emitted
 * sentences become entries only while a session is started. save files only what is new since the
 * last save. The top-bar save and the exit save publish their result only while their generation
 * is still current. The exit policy leaves the screen only when its own save succeeded.
 */
package com.ka1.app.listen

import androidx.compose.runtime.mutableStateOf
import com.ka1.app.core.Lang
import com.ka1.app.feature.home.ListenActionNoticeState
import com.ka1.app.feature.home.ListenExitSaveGuard
import com.ka1.app.feature.home.canCompleteListenExitSave
import com.ka1.app.feature.home.completeListenExitSave
import com.ka1.app.feature.home.saveListenFromTopBar
import com.ka1.app.feature.listen.DefaultListenSessionController
import com.ka1.app.feature.listen.InMemoryListenCapturePort
import com.ka1.app.feature.listen.InMemoryListenHistoryStore
import com.ka1.app.feature.listen.InMemoryListenSessionExporter
import com.ka1.app.feature.listen.ListenTextRun
import com.ka1.app.feature.listen.listenParagraphs
import com.ka1.app.feature.listen.resolveListenExitSavePolicy
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session, paragraph and exit-save rules listen mode rests on. */
@RunWith(RobolectricTestRunner::class)
class ListenRulesTest {
    /**
     * JUnit builds a fresh instance for each test, so every test starts with an empty port, store
     * and controller.
     */
    private val port = InMemoryListenCapturePort()
    private val store = InMemoryListenHistoryStore()
    private val controller = DefaultListenSessionController(port, store, InMemoryListenSessionExporter())

    @Test
    fun theLivePartialIsTheMutedRun() {
        // The committed text "A" becomes its own paragraph in normal style, and the live partial
        // "B" follows as a separate, muted paragraph.
        assertEquals(
            listOf(listOf(ListenTextRun("A", muted = false)), listOf(ListenTextRun("B", muted = true))),
            listenParagraphs("A", "B"),
        )
    }

    @Test
    fun pausedSessionsDropLateSentencesAndEmptyRows() {
        controller.start(Lang.EN, Lang.ZH)
        controller.pause()
        // Emitted after pause, this sentence must be dropped, and the empty start/pause must leave
        // no row behind.
        port.emit("late", "迟到")
        assertTrue(controller.state.value.entries.isEmpty())
        controller.start(Lang.EN, Lang.ZH)
        // Starting again while already started does not open a second entry, so both sentences
        // land in one.
        controller.start(Lang.EN, Lang.ZH)
        port.emit("One.", "一。")
        port.emit("Two.", "二。")
        val entry = controller.state.value.entries.single()
        // Sentences in one entry are joined by a blank line, "\n\n", on both the source and the
        // translated side.
        assertEquals("One.\n\nTwo." to "一。\n\n二。", entry.source to entry.translated)
    }

    @Test
    fun saveStoresOnlyWhatIsNew() = runBlocking {
        controller.start(Lang.EN, Lang.ZH)
        port.emit("One.", "一。")
        // The first save reports Unit for a stored session; the second has nothing new and
        // succeeds with null.
        assertEquals(Unit, controller.save().getOrThrow())
        assertNull(controller.save().getOrThrow())
        controller.pause()
        controller.start(Lang.EN, Lang.ZH)
        port.emit("Two.", "二。")
        // After pausing and starting again, only "Two." counts as new, so the store ends with two
        // sessions of one sentence each.
        controller.save().getOrThrow()
        assertEquals(listOf(listOf("One."), listOf("Two.")), store.savedSessions.map { s -> s.map { it.source } })
    }

    @Test
    fun aStaleSaveNoticeIsDropped() = runBlocking {
        val notice = mutableStateOf(ListenActionNoticeState())
        controller.start(Lang.EN, Lang.ZH)
        port.emit("One.", "一。")
        // The save is started in the runBlocking scope and has not yet completed when the newer
        // notice below is written.
        saveListenFromTopBar(this, mutableStateOf(controller.state.value), notice, controller)
        // A newer action takes the generation before the save returns.
        notice.value = ListenActionNoticeState(notice.value.generation + 1, "新的提示")
        // yield lets the pending save finish on runBlocking's single thread; its older generation
        // must leave the newer notice in place.
        yield()
        assertEquals("新的提示", notice.value.notice)
    }

    @Test
    fun exitSaveLeavesOnlyOnItsOwnSuccessfulSave() {
        // A successful save with nothing new, null, still lets the screen exit.
        assertTrue(resolveListenExitSavePolicy(Result.success(null)).shouldExit)
        val failed = resolveListenExitSavePolicy(Result.failure(IllegalStateException("磁盘已满")))
        assertFalse(failed.shouldExit)
        // A failed save keeps the screen and shows the exception's message after the "保存失败："
        // prefix.
        assertEquals("保存失败：磁盘已满", failed.notice)
        val guard = ListenExitSaveGuard(generation = 2, pending = true)
        val notice = ListenActionNoticeState(generation = 5)
        // Completion needs the guard's generation to match 2, the notice's to match 5 and a save
        // still pending; each false case below breaks just one of these.
        assertTrue(canCompleteListenExitSave(guard, 2, notice, 5))
        assertFalse(canCompleteListenExitSave(guard.copy(generation = 3), 2, notice, 5))
        assertFalse(canCompleteListenExitSave(guard, 2, notice.copy(generation = 6), 5))
        assertFalse(canCompleteListenExitSave(guard.copy(pending = false), 2, notice, 5))
        // A completion for another generation, 1 here, returns the guard unchanged; the matching
        // generation 2 clears pending.
        assertEquals(guard, completeListenExitSave(guard, 1))
        assertFalse(completeListenExitSave(guard, 2).pending)
    }
}
