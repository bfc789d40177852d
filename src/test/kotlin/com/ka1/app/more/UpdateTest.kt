package com.ka1.app.more

import android.content.Intent
import android.provider.Settings
import com.ka1.app.update.UpdateDownloadWorker
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val apk = ByteArray(300_000) { (it * 31 % 251).toByte() }

    @After
    fun withdraw() = StubServers.updates.clear()

    /** A newer manifest → download checked by SHA-256 → install permission → installer Intent on the FileProvider URI. */
    @Test
    fun downloadsVerifiesAndInstalls() {
        StubServers.start()
        StubServers.updates.publish(18, apk, versionName = "2.4.0")
        val d = ScreenDriver.launch()
        assertTrue(d.texts().toString(), d.waitFor { d.has("发现新版本 2.4.0") })
        d.click("立即更新")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(d.texts().toString(), d.waitFor(30_000) { app.peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES })
        app.nextStartedActivity
        shadowOf(d.activity.packageManager).setCanRequestPackageInstalls(true)
        d.controller.pause().resume()
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.ka1.app.fileprovider/kivo_updates/kivo-update-18.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val file = File(UpdateDownloadWorker.updateDirectory(d.activity), "kivo-update-18.apk")
        assertArrayEquals(apk, file.readBytes())
    }

    /** An APK whose bytes do not match the manifest's SHA-256 is refused and never installed. */
    @Test
    fun wrongChecksumIsRefused() {
        StubServers.start()
        StubServers.updates.publish(18, apk, sha256 = "0".repeat(64))
        val d = ScreenDriver.launch()
        assertTrue(d.texts().toString(), d.waitFor { d.has("发现新版本") })
        shadowOf(d.activity.packageManager).setCanRequestPackageInstalls(true)
        d.click("立即更新")
        assertTrue(d.texts().toString(), d.waitFor(30_000) { d.has("APK SHA-256 does not match the update manifest") })
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(emptyList<String>(), UpdateDownloadWorker.updateDirectory(d.activity).list().orEmpty().toList())
    }
}
