/*
 * Drives the in-app update end to end under Robolectric: the stub servers publish an APK with a
 * manifest, the screen driver taps through the update banner, and the test inspects the update
 * directory and the activities the shadow application records. A refused checksum must leave no
 * file and start nothing. After the update is republished, a retry first sends the user to the
 * unknown-sources settings, and the installer starts only once that permission is granted and the
 * activity resumes. The last part calls AppUpdater directly from two coroutines to show that
 * concurrent downloads of one version both return the same file.
 */
package com.ka1.app.more

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.ka1.app.core.AppUpdater
import com.ka1.app.update.UpdateDownloadWorker
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Deterministic content where byte i is i*31 mod 251, so i = 10 gives 59; the final
     * byte-for-byte comparison would catch a truncated or altered download.
     */
    private val apk = ByteArray(300_000) { (it * 31 % 251).toByte() }

    /**
     * Withdraws what the test published, so later classes in the same JVM see no pending update.
     */
    @After
    fun withdraw() = StubServers.updates.clear()

    /**
     * One app (WorkManager lives once per process): an APK that fails the manifest's SHA-256 is
     * refused; after the host fixes the manifest, the next start downloads, verifies, asks for the
     * install permission and hands the installer the FileProvider URI.
     */
    @Test
    fun refusesWrongChecksumThenInstallsVerifiedApk() {
        StubServers.start()
        StubServers.updates.publish(18, apk, versionName = "2.4.0", sha256 = "0".repeat(64))
        val d = ScreenDriver.launch()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // WorkManager's CONNECTED constraint wants a validated network, which Robolectric's default lacks.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        assertTrue(d.texts().toString(), d.waitFor { d.has("发现新版本 2.4.0") })
        d.click("立即更新")
        assertTrue(d.texts().toString(), d.waitFor(30_000) { d.has("APK SHA-256 does not match the update manifest") })
        val dir = UpdateDownloadWorker.updateDirectory(d.activity)
        // The refused download leaves nothing behind; orEmpty covers a directory whose listing is
        // null.
        assertEquals(emptyList<String>(), dir.list().orEmpty().toList())
        assertNull(app.nextStartedActivity)

        StubServers.updates.publish(18, apk, versionName = "2.4.0")
        // Recreating the activity stands for the next start, which offers 重试.
        d.controller.recreate()
        assertTrue(d.texts().toString(), d.waitFor { d.has("重试") })
        d.click("重试")
        // Peek, not consume, while polling. The permission is not yet granted, so the settings
        // screen comes before any installer.
        assertTrue(d.texts().toString(), d.waitFor(30_000) { app.peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES })
        app.nextStartedActivity
        shadowOf(d.activity.packageManager).setCanRequestPackageInstalls(true)
        // Returning from settings with the permission granted is what launches the installer.
        d.controller.pause().resume()
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // For version 18 the file is kivo-update-18.apk under the FileProvider's updates path.
        assertEquals("content://com.ka1.app.fileprovider/updates/kivo-update-18.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(dir, "kivo-update-18.apk").readBytes())

        // Two downloads of one version follow the one work that KEEP keeps; neither is left with null.
        StubServers.updates.publish(19, apk)
        val info = runBlocking { AppUpdater.check(d.activity) }!!
        // Both downloads of version 19 start at once on IO threads.
        val files = List(2) { GlobalScope.async(Dispatchers.IO) { AppUpdater.download(d.activity, info) {} } }
        assertTrue(d.waitFor(30_000) { files.all { it.isCompleted } })
        files.forEach { assertEquals(File(dir, "kivo-update-19.apk"), runBlocking { it.await() }) }
    }
}
