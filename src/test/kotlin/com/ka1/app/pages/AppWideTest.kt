package com.ka1.app.pages

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.auth.AuthService
import com.ka1.app.core.KaLog
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.more.scrollTo
import com.ka1.app.passWalkThrough
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppWideTest {
    private fun ScreenDriver.openSettings() {
        click("我的")
        scrollTo("设置")
        click("设置")
        assertTrue(waitFor { has("减少动效") && !has("登录 / 注册") })
        idle(1000)
    }

    private fun ScreenDriver.switches(): List<SemanticsNode> = nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

    private fun ScreenDriver.historyIconLeft(): Float =
        nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("历史记录") == true }.boundsInRoot.left

    /** Presses back on a page; returns how far from its resting place Home's history icon is two frames in. */
    private fun ScreenDriver.homeOffsetDuringBack(): Float {
        activity.onBackPressedDispatcher.onBackPressed()
        idle(32)
        val moving = historyIconLeft()
        assertTrue(waitFor { !has("减少动效") })
        return moving - historyIconLeft()
    }

    /** Back from a page brings Home in from the left (a back, not a push); with 减少动效 it only fades. */
    @Test
    fun backFromPageSlidesHomeBackUnlessMotionIsReduced() {
        val d = ScreenDriver.launch()
        d.openSettings()
        assertTrue(d.homeOffsetDuringBack() < 0f)
        d.openSettings()
        d.clickNode(d.switches().first())
        assertTrue(d.activity.vm.reduceMotion.value)
        assertEquals(0f, d.homeOffsetDuringBack())
    }

    /** The log records only once 开发者诊断 is switched on. */
    @Test
    fun diagnosticsSwitchDecidesWhatTheLogRecords() {
        val d = ScreenDriver.launch()
        d.openSettings()
        KaLog.log("诊断关闭时")
        d.clickNode(d.switches()[1])
        KaLog.log("诊断开启时")
        val recorded = ShadowLog.getLogsForTag("KA").map { it.msg }
        assertFalse(recorded.contains("诊断关闭时"))
        assertTrue(recorded.contains("诊断开启时"))
    }

    /** The scene's 更多 opens the app's own menu, and its row opens the memo page. */
    @Test
    fun sceneMoreMenuIsTheAppsOwn() {
        val d = ScreenDriver.launch()
        d.passWalkThrough()
        d.clickNode(d.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "云端" } == true })
        assertTrue(d.waitFor { !d.has("选择识别方式") })
        AuthService.bind(RuntimeEnvironment.getApplication())
        signUp("menu", 100)
        d.click(if (d.has("场景翻译")) "场景翻译" else "场景")
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.input.placeholder")) })
        d.click("更多")
        fun menuRow() = d.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "scene.menu.memo" }
        assertTrue(d.waitFor { menuRow() })
        d.click("scene.menu.memo")
        assertTrue(d.waitFor { !menuRow() && d.has(KaSceneText.t("scene.memo.title")) })
    }
}
