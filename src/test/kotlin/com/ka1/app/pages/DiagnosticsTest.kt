package com.ka1.app.pages

import android.content.Context
import com.ka1.app.KaApp
import com.ka1.app.openSettings
import com.ka1.app.toggle
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    /** Settings: 开发者诊断, then 上传诊断日志, and the log reaches the backend within its batch delay. */
    @Test
    fun settingsSwitchesUploadTheLog() {
        val d = ScreenDriver.launch()
        d.openSettings()
        d.toggle("开发者诊断")
        d.toggle("上传诊断日志")
        assertTrue(d.waitFor(15_000) { StubServers.backend.diagLines().any { it.contains("诊断上报 · 已开启") } })
    }

    /** An uncaught exception leaves the crash file; the next start sends it to the backend and removes it. */
    @Test
    fun crashIsSentOnTheNextStart() {
        val d = ScreenDriver.launch()
        val crash = File(d.activity.filesDir, "crash-pending.txt")
        Thread { error("测试崩溃") }.apply { start(); join() }
        assertTrue(crash.readText().contains("测试崩溃"))
        // The next start: a fresh KaApp over the same files.
        KaApp().apply {
            ReflectionHelpers.callInstanceMethod<Any?>(this, "attach", ClassParameter.from(Context::class.java, d.activity.application.baseContext))
            onCreate()
        }
        assertTrue(d.waitFor { !crash.exists() })
        assertTrue(StubServers.backend.diagLines().any { it.contains("测试崩溃") })
    }
}
