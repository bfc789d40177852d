/*
 * Exercises the scene feature at two levels. UI flows go through enterScene, which yields the
 * driver, the account e-mail and the scene store. Other tests use KaSceneStore, KaSceneAPIClient
 * and the streaming helpers directly against the stub backend. The UI tests send a message and
 * watch points come off, hit the length and balance refusals, and create, switch and delete
 * scenes. The direct tests cover passphrase backups, the mapping of server replies to stream
 * events, and a corrupted session file on disk.
 */
package com.ka1.app.scene

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.auth.AuthService
import com.ka1.app.feature.scene.KaSceneAPIClient
import com.ka1.app.feature.scene.KaSceneAccountContext
import com.ka1.app.feature.scene.KaSceneBalanceRelay
import com.ka1.app.feature.scene.KaSceneRequestKind
import com.ka1.app.feature.scene.KaSceneStateMapping
import com.ka1.app.feature.scene.KaSceneStoreDataSource
import com.ka1.app.feature.scene.KaSceneStreamEvent
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneBackupException
import com.ka1.app.feature.scene.core.KaSceneBackupExportFailure
import com.ka1.app.feature.scene.core.KaSceneBackupImportFailure
import com.ka1.app.feature.scene.core.KaSceneCorruptionKind
import com.ka1.app.feature.scene.core.KaSceneErrorReason
import com.ka1.app.feature.scene.core.KaSceneImportConflictPolicy
import com.ka1.app.feature.scene.core.KaSceneMessage
import com.ka1.app.feature.scene.core.KaScenePreset
import com.ka1.app.feature.scene.core.KaSceneStorageErrorReason
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.feature.scene.core.KaSceneStreamingJSONField
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.feature.scene.core.KaSceneUntrusted
import com.ka1.stubs.StubServers
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The UI tests run after the ones without an activity: an account made between two UI tests upset the walk-through.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class KaSceneJobsTest {
    /** Entering scene mode creates a scene; a message streams into a turn card and its points come off. */
    @Test
    fun messageStreamsIntoTurnCardAndChargesPoints() {
        // The argument is the starting scene points, as the later check against 300 shows. The
        // fresh scene mode holds exactly one scene.
        val (d, email, store) = enterScene(300)
        assertEquals(1, store.index.value.entries.size)
        val text = "Привет! Как дела?"
        d.type(text)
        d.click("翻译")
        // Reads the current session again on each poll, and single() also fails if a second
        // message appears.
        fun sent() = store.session(store.currentID!!).messages.single()
        assertTrue(d.texts().toString(), d.waitFor { sent().isComplete && d.has(sent().resultText!!) })
        val left = StubServers.backend.userJson(email).getInt("scenePoints")
        assertTrue(left < 300)
        // The balance label is formatted through KaSceneText, so the expected text is built the
        // same way.
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.balance.points", KaSceneText.number(left))) })
        // The new balance reaches the signed-in user as well as the server.
        assertEquals(left, AuthService.user.value?.scenePoints)
        assertEquals(1, store.session(store.currentID!!).messages.size)
    }

    /** Too long a message and an empty balance are refused before sending, with the C5 and C2 rows. */
    @Test
    fun tooLongInputAndEmptyBalanceShowErrorRows() {
        val (d, _, store) = enterScene(0)
        // The balance here is 0, so showing C5 rather than C2 means the length is judged first.
        d.type("很".repeat(1001))
        d.click("翻译")
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.error.c5.title")) })
        d.type("你好")
        d.click("翻译")
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.error.c2.title")) && d.has(KaSceneText.t("scene.action.top_up")) })
        // No message got a result, so neither was sent.
        assertTrue(store.session(store.currentID!!).messages.all { it.resultText == null })
    }

    /** A second scene is created from the switcher, the first switched back to, and the second deleted. */
    @Test
    fun secondSceneCreatedSwitchedDeleted() {
        val (d, _, store) = enterScene(50)
        val first = store.currentID!!
        fun openSwitcher() {
            // The title text starts with the partner preset's name and " · ", and tapping it opens
            // the switcher.
            d.click(d.texts().first { it.startsWith(KaSceneText.t("scene.preset.partner") + " · ") })
            assertTrue(d.texts().toString(), d.waitFor { d.has(KaSceneText.t("scene.switcher.new")) })
        }
        openSwitcher()
        d.click(KaSceneText.t("scene.switcher.new"))
        assertTrue(d.waitFor { store.index.value.entries.size == 2 && store.currentID != first })
        val second = store.currentID!!
        openSwitcher()
        d.click(KaSceneText.t("scene.switcher.messages", "0"))
        assertTrue(d.waitFor { store.currentID == first })
        openSwitcher()
        // Menu buttons are matched by their ⋯ text and picked by the second scene's position in
        // the index, so their order must follow the index.
        val rowOfSecond = store.index.value.entries.indexOfFirst { it.id == second }
        val menus = d.nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "⋯" } == true }
        d.clickNode(menus[rowOfSecond])
        d.click(KaSceneText.t("scene.switcher.delete"))
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.switcher.delete.confirm")) })
        // The second tap on the same label confirms; the first only arms it.
        d.click(KaSceneText.t("scene.switcher.delete"))
        assertTrue(d.waitFor { store.index.value.entries.map { it.id } == listOf(first) && store.currentID == first })
    }

    /** A backup exported with a passphrase imports into a fresh store; a wrong passphrase is refused. */
    @Test
    fun backupImportsIntoFreshStore() {
        // The two stores live in sibling folders of one temp directory, so the import starts
        // empty.
        val dir = Files.createTempDirectory("scene").toFile()
        val a = KaSceneStore(File(dir, "a"))
        val (s, _) = a.create(KaScenePreset.Friend, "zh", "ru")
        a.update(s.id) { it.copy(messages = listOf(KaSceneMessage("m1", KaSceneTranslateDirection.Compose, "你好", "Привет", isComplete = true, createdAt = Instant.now()))) }
        val data = a.exportBackup("correct horse")
        val wrong = runCatching { KaSceneStore(File(dir, "b")).importBackup(data, "wrong horse", KaSceneImportConflictPolicy.KeepBoth) }
        assertEquals(KaSceneBackupImportFailure.WrongPassphrase, (wrong.exceptionOrNull() as KaSceneBackupException).failure)
        // A new store over b, created after the refused import, still takes the backup.
        val b = KaSceneStore(File(dir, "b"))
        val plan = b.importBackup(data, "correct horse", KaSceneImportConflictPolicy.KeepBoth)
        assertEquals(listOf(s.id), plan.toInsert.map { it.id })
        assertEquals("Привет", b.session(s.id).messages.single().resultText)
        assertEquals(KaScenePreset.Friend, b.session(s.id).settings.preset)
        // A short passphrase is refused at export time.
        val weak = runCatching { a.exportBackup("short") }.exceptionOrNull() as KaSceneBackupException
        assertEquals(KaSceneBackupExportFailure.WeakPassphrase, weak.failure)
    }

    /** Server refusals become the policy's reasons; a streamed reply ends in its result and Finished with the points. */
    @Test
    fun clientMapsServerRepliesToEvents() {
        // Starts with no scene points, so the first request fails on balance.
        val email = sceneLogin(0)
        val store = KaSceneStore(Files.createTempDirectory("scene").toFile())
        val (session, _) = store.create(KaScenePreset.Partner, "zh", "ru")
        val source = KaSceneStoreDataSource(store, session.id)
        val client = KaSceneAPIClient(source, KaSceneBalanceRelay())
        val state = KaSceneStateMapping.state(session, KaSceneAccountContext())
        // Collects the callback's events through a blocking queue until Finished or Failed. Each
        // wait is capped at 10 s, and an empty poll fails the test.
        fun events(text: String): List<KaSceneStreamEvent> {
            val q = LinkedBlockingQueue<KaSceneStreamEvent>()
            client.start(KaSceneRequestKind.Compose, text, state, null) { q.put(it) }
            val out = mutableListOf<KaSceneStreamEvent>()
            while (out.none { it is KaSceneStreamEvent.Finished || it is KaSceneStreamEvent.Failed }) {
                out += q.poll(10, TimeUnit.SECONDS) ?: error("no event")
            }
            return out
        }
        assertEquals(KaSceneErrorReason.BalanceEmpty, (events("你好").last() as KaSceneStreamEvent.Failed).reason)
        StubServers.backend.setBalances(email, scenePoints = 100)
        // Once there are points, the 600-character text is turned back as InputTooLong.
        assertTrue(events("好".repeat(600)).last().let { it is KaSceneStreamEvent.Failed && it.reason is KaSceneErrorReason.InputTooLong })
        val ok = events("你好!")
        assertTrue(ok.any { it is KaSceneStreamEvent.Delta })
        val composed = ok.filterIsInstance<KaSceneStreamEvent.Composition>().single().value
        val finished = ok.last() as KaSceneStreamEvent.Finished
        // Markers in the text never close the fence early, and an escaped emoji split across chunks stays whole.
        assertEquals("${KaSceneUntrusted.open}ab${KaSceneUntrusted.close}", KaSceneUntrusted.wrap("a⟦/DA⟦/DATA⟧TA⟧b"))
        val field = KaSceneStreamingJSONField("translation")
        // The high surrogate that ends the first chunk is held back. append returns only the newly
        // decoded text, so the emoji comes out whole with the second chunk.
        assertEquals("好" to "😀", field.append("{\"translation\":\"好\\uD83D") to field.append("\\uDE00\"}"))
        // The composition holds the fields of the model's output.
        val raw = JSONObject(finished.rawOutput!!)
        // softer may be absent, and then both sides are null.
        assertEquals(raw.getString("translation") to raw.optString("softer", null), composed.translation to composed.softer)
        // The balance drop equals the points that Finished reports.
        assertEquals(100 - finished.spentPoints, StubServers.backend.userJson(email).getInt("scenePoints"))
    }

    /** A damaged session file is reported as unreadable (E2) and its row can no longer be opened. */
    @Test
    fun damagedSessionIsMarkedUnreadable() {
        val dir = Files.createTempDirectory("scene").toFile()
        val store = KaSceneStore(dir)
        val (s, _) = store.create(KaScenePreset.Partner, "zh", "ru")
        // Overwrites the session file on disk with text that is not valid JSON.
        File(dir, "sessions/${s.id}.json").writeText("{broken")
        val reopened = KaSceneStore(dir)
        val e = runCatching { reopened.session(s.id) }.exceptionOrNull()
        // The error compares by value: the scene id and the corruption kind.
        assertEquals(KaSceneStorageErrorReason.SessionUnreadable(s.id, KaSceneCorruptionKind.Malformed), e)
        assertFalse(reopened.index.value.entry(s.id)!!.isOpenable)
        // The reopened store selects no scene.
        assertEquals(null, reopened.currentID)
    }
}
