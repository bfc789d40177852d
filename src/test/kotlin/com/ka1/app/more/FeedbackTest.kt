/*
 * Tests feedback at two levels: the full screen, opened from the Mine sheet, and the history
 * controller alone. The screen test refuses an empty submission, then sends text with a picture
 * returned from a simulated picker and finds the record with its picture and status in the list.
 * The controller test holds a refresh open on a CompletableDeferred to check that a record
 * inserted meanwhile survives the refresh's result.
 */
package com.ka1.app.more

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.ka1.app.feature.feedback.FeedbackHistoryController
import com.ka1.app.feature.feedback.FeedbackHistoryRepository
import com.ka1.app.feature.feedback.FeedbackRecord
import com.ka1.app.feature.feedback.FeedbackStatus
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets Bitmap.createBitmap and compress write a real JPEG to disk for the
 * picture upload.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    /** Empty text is refused; text + picture goes to the backend and comes back in the history with its picture. */
    @Test
    fun sendsFeedbackWithPictureAndListsIt() {
        val d = openFromMine("意见反馈", "feedback-user@example.com")
        // Submitting before any text is typed must show the fill-in prompt instead of sending.
        d.click("提交")
        assertTrue(d.texts().toString(), d.waitFor { d.has("请先填写反馈内容") })

        // A 64×48 red image saved as JPEG at quality 90 in the app's cache serves as the
        // screenshot.
        val jpeg = File(RuntimeEnvironment.getApplication().cacheDir, "shot.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        d.type("翻译按钮有时没反应")
        d.click("添加截图")
        val activity = shadowOf(d.activity)
        // The test answers the intent the attach button started for a result with the file's Uri,
        // as a picture picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        d.idle()
        d.click("提交")
        assertTrue(d.texts().toString(), d.waitFor { d.has("已提交") })
        // The new record may sit below the visible part of the history, so the list is scrolled to
        // it first.
        d.scrollTo("翻译按钮有时没反应")
        assertTrue(d.texts().toString(), d.waitFor { d.has("反馈截图") && d.has("审核中") })
    }

    /** A record inserted while a refresh is loading stays in the list. */
    @Test
    fun insertDuringRefreshIsKept() = runBlocking {
        // The gate keeps mine() suspended until the test completes it, holding the refresh open.
        val gate = CompletableDeferred<List<FeedbackRecord>>()
        val controller = FeedbackHistoryController(object : FeedbackHistoryRepository {
            override suspend fun mine() = gate.await()
            override suspend fun image(feedbackId: String) = ByteArray(0)
        })
        // Started in the runBlocking scope, the refresh runs on yield and then suspends on the
        // gate.
        val refresh = async { controller.refresh() }
        yield()
        val sent = FeedbackRecord("new", "t", "m", "2025-01-02T00:00:00Z", FeedbackStatus.Pending, 0, "", false)
        controller.insert(sent)
        // The server list holds only "old", yet the expected list keeps the locally inserted "new"
        // ahead of it.
        gate.complete(listOf(sent.copy(id = "old", at = "2025-01-01T00:00:00Z")))
        refresh.await()
        assertEquals(listOf("new", "old"), controller.state.value.records.map { it.id })
    }
}
