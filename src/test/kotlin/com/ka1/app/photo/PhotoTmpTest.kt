package com.ka1.app.photo

import android.net.Uri
import android.os.Looper
import com.ka1.app.core.AppConfig
import com.ka1.app.core.Lang
import com.ka1.app.auth.AuthService
import com.ka1.app.feature.photo.*
import com.ka1.app.translate.MlKitTranslator
import com.ka1.stubs.StubServers
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTmpTest {
    @Test
    fun run() {
        System.setProperty("java.awt.headless", "true")
        val urls = StubServers.start(); AppConfig.apiBaseURL = urls.apiBaseURL
        val ctx = RuntimeEnvironment.getApplication()
        val c = DefaultPhotoTranslateController(ctx, TesseractPhotoPipeline(ctx, MlKitTranslator()), Lang.ZH, Lang.EN)
        val image = BufferedImage(900, 360, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics(); g.color = Color.WHITE; g.fillRect(0, 0, 900, 360); g.color = Color.BLACK
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.font = Font("DejaVu Sans", Font.PLAIN, 36)
        listOf("Привет, как дела?", "Fresh bread every", "day and night").forEachIndexed { i, l -> g.drawString(l, 40, 100 + 60 * i) }
        val f = File.createTempFile("p", ".png"); ImageIO.write(image, "png", f)
        val t0 = System.currentTimeMillis()
        c.acceptGallery(Uri.fromFile(f))
        fun wait(p: () -> Boolean) { val end = System.currentTimeMillis() + 60000; while (!p() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) } }
        wait { c.state.value.phase != PhotoPhase.Processing }
        println("TIME ${System.currentTimeMillis() - t0}")
        val s = c.state.value
        println("PHASE ${s.phase} ${s.errorMessage} doc=${s.document} cyl=${s.cylinder}")
        s.blocks.forEach { println("BLOCK ${it.source} | ${it.translated} | ${it.rect} lines=${it.lines}") }
        val email = "t${System.nanoTime() % 100000}@example.com"
        runBlocking { AuthService.sendCode(email); AuthService.register(email, "secret1", StubServers.backend.lastCode(email)) }
        StubServers.backend.setBalances(email, scenePoints = 50)
        c.refine()
        wait { !c.state.value.refining && c.state.value.erased != null || c.state.value.notice != null && !c.state.value.refining }
        wait { c.state.value.erased != null }
        val r = c.state.value
        println("REFINED ${r.refined} erased=${r.erased} notice=${r.notice} spent=${r.refineSpent} doc=${r.document?.kind}")
        r.blocks.forEach { println("RBLOCK ${it.source} | ${it.translated} | ${it.rect} lines=${it.lines} refined=${it.refined}") }
        println("PANEL " + PhotoPanelModel(r).entries.map { e -> e.main.map { it.translated } })
    }
}
