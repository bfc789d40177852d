package com.ka1.app

import com.ka1.app.core.KaRemoteConfig
import com.ka1.app.net.DirectRoute
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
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

    /** A changed /scene/config and /endpoints reach the knobs and the route table on the start's refresh. */
    @Test
    fun remoteConfigAndRoutesReachTheAppOnRefresh() {
        StubServers.start()
        StubServers.backend.sceneConfig.getJSONObject("limits").put("noisyGateHangover", 40)
        StubServers.backend.routeHost("mirror.invalid")
        val d = ScreenDriver.launch()
        assertTrue(d.waitFor { KaRemoteConfig.knobs.noisyGateHangover == 40 })
        assertTrue(d.waitFor { runCatching { DirectRoute.lookup("mirror.invalid") }.getOrNull()?.any { it.hostAddress == "127.0.0.1" } == true })
    }
}
