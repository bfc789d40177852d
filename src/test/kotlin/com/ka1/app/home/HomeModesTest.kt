package com.ka1.app.home

import com.ka1.app.core.Lang
import com.ka1.app.passWalkThrough
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's mode entries and the dialogue processing-mode choice, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HomeModesTest {
    private fun home(): ScreenDriver {
        val d = ScreenDriver.launch()
        d.passWalkThrough() // the processing choice is left open: its buttons share labels with the mode pill
        return d
    }

    /** An entry opens its mode, back returns to dialogue, and the open mode's own entry leaves it too. */
    @Test
    fun entriesSwitchModesAndBackReturnsToDialogue() {
        val d = home()
        d.click("文本翻译")
        assertTrue(d.texts().toString(), d.has("文字翻译") && d.has("输入或粘贴要翻译的文字"))
        d.click("返回")
        assertTrue(d.texts().toString(), d.has("开始对话") && !d.has("文字翻译"))
        d.click("同声聆听")
        assertTrue(d.texts().toString(), d.has("开始聆听"))
        d.click("同声聆听")
        assertTrue(d.texts().toString(), d.has("开始对话") && !d.has("开始聆听"))
    }

    /** Cloud and offline exclude each other, noisy is off-limits offline, and offline swaps the mic for push-to-talk. */
    @Test
    fun processingModeChoiceFollowsTheRules() {
        val d = home()
        val vm = d.activity.vm
        fun modes() = listOf(vm.cloudMode.value, vm.offlineMode.value, vm.noisyMode.value)
        d.click("home-processing-pill")
        d.click("home-processing-offline")
        assertEquals(listOf(true, false, false), modes())
        d.click("home-processing-local")
        assertEquals(listOf(false, false, false), modes())
        d.click("home-processing-offline")
        d.click("home-processing-noisy")
        assertEquals(listOf(false, true, false), modes())
        assertFalse(d.texts().toString(), d.has("开始对话"))
        d.click("home-processing-local")
        d.click("home-processing-cloud")
        d.click("home-processing-noisy")
        assertEquals(listOf(true, false, true), modes())
        d.click("收起")
        assertTrue(d.texts().toString(), d.has("云端 · 嘈杂") && d.has("开始对话"))
    }

    /** Leaving a listen session that holds text asks first: cancel stays, save files it and returns to dialogue. */
    @Test
    fun leavingListenWithTextAsksAndSaves() {
        val d = home()
        val vm = d.activity.vm
        d.click("同声聆听")
        vm.listenController.start(Lang.EN, Lang.ZH)
        vm.listenController.append("Hello", "你好")
        vm.listenController.pause()
        d.idle()
        d.click("返回")
        assertTrue(d.texts().toString(), d.has("保存本次聆听？"))
        d.click("取消")
        assertTrue(d.texts().toString(), d.has("开始聆听") && !d.has("保存本次聆听？"))
        d.click("返回")
        d.click("保存并离开")
        assertTrue(d.texts().toString(), d.waitFor { d.has("开始对话") })
        assertEquals("Hello" to "你好", vm.history.value.first().let { it.src to it.dst })
        assertTrue(vm.listenController.state.value.entries.isEmpty())
    }
}
