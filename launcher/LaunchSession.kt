package com.ka1.launcher

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** One app start for [AppLauncher]: prints the screen's texts after the start and after each tap, then saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchSession {
    @Test
    fun run() {
        val driver = ScreenDriver.launch()
        driver.idle(1000)
        show("启动", driver)
        System.getProperty(TAPS).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { tap ->
            driver.click(tap)
            driver.idle(800)
            show("点击「$tap」", driver)
        }
        val png = File("target/screen.png").absoluteFile
        driver.screenshot(png)
        println("截图：$png")
    }

    private fun show(step: String, driver: ScreenDriver) {
        println("== $step")
        driver.texts().forEach { println("  $it") }
    }

    companion object {
        const val TAPS = "ka1.launcher.taps"
    }
}
