package com.ka1.app

import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** KaApp + MainActivity start into home, with the walk-through over it on the first start. */
    @Test
    fun firstStartShowsHomeAndCoachmark() {
        val d = ScreenDriver.launch()
        assertTrue(d.texts().toString(), d.waitFor { d.has("欢迎使用") })
        assertTrue(d.texts().toString(), d.has("中文"))
        d.click("开始")
        assertTrue(d.texts().toString(), d.has("选择两种语言"))
    }
}
