package com.ka1.app.listen

import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import java.util.concurrent.CountDownLatch
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ListenTmpTest {
    @Test
    fun debug() {
        ShadowLog.stream = System.out
        var reads = 0
        val latch = CountDownLatch(1)
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            var n = 0
            override fun readInShortArray(a: ShortArray, o: Int, s: Int, b: Boolean): Int {
                reads++
                if (n >= 16000) latch.await()
                Thread.sleep(20)
                for (i in 0 until s) { a[o + i] = if (n + i < 16000) (8000 * sin(2 * PI * 200 * (n + i) / 16000)).toInt().toShort() else 0 }
                n += s
                return s
            }
        } }
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        d.click("聆听")
        d.click("home-listen-toggle")
        d.waitFor(3000) { false }
        println("DBG1 reads=$reads config=${StubServers.relay.lastConfig} state=${vm.listenController.state.value} banner=${vm.banner.value} texts=${d.texts()}")
        d.nodes().forEach { n -> println("NODE ${n.id} parent=${n.parent?.id} size=${n.size} pos=${n.positionInRoot} ${n.config}".take(260)) }
        latch.countDown()
        d.waitFor(3000) { false }
        println("DBG2 reads=$reads state=${vm.listenController.state.value} banner=${vm.banner.value} texts=${d.texts()}")
        vm.listenController.pause()
    }
}
