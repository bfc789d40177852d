package com.ka1.app.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ka1.app.core.Lang
import com.ka1.app.onDevice
import com.ka1.app.passWalkThrough
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTranslateTest {
    /**
     * A gallery picture with printed Russian and English lines: the blocks carry the recognised
     * text and the translator's output; refine is refused without points, then replaces the units,
     * erases the page and shows the points it spent.
     */
    @Test
    fun galleryPhotoIsReadTranslatedAndRefined() {
        val d = open()
        val email = signUp("photo")
        StubServers.backend.setBalances(email, scenePoints = 0)
        pick(d, picture("Привет, как дела?", "Fresh bread every", "day and night"))
        val quick = d.onDevice("Привет, как дела?", Lang.RU, Lang.ZH)
        assertTrue(d.texts().toString(), d.waitFor(60_000) { d.has(quick) })
        assertTrue(d.texts().toString(), d.has("Fresh bread every") && d.has("day and night"))

        d.click("AI 翻译")
        assertTrue(d.texts().toString(), d.waitFor(20_000) { d.has("译点不足，请先购买") })
        StubServers.backend.setBalances(email, scenePoints = 50)
        d.click("AI 翻译")
        assertTrue(d.texts().toString(), d.waitFor(30_000) { d.has("原文已擦除") })
        // The refined units replace the on-device translation.
        assertTrue(d.texts().toString(), !d.has(quick))
        val spent = 50 - StubServers.backend.userJson(email).getInt("scenePoints")
        assertTrue(d.texts().toString(), spent > 0 && d.has("消耗 $spent 译点"))
    }

    /** A printed Chinese line is read whole and, found to be Chinese, translated into the pair's other language. */
    @Test
    fun chinesePhotoIsReadAndTranslated() {
        val d = open()
        pick(d, picture("欢迎光临，今天营业到晚上十点", font = "WenQuanYi Zen Hei"))
        val quick = d.onDevice("欢迎光临，今天营业到晚上十点", Lang.ZH, Lang.EN)
        assertTrue(d.texts().toString(), d.waitFor(60_000) { d.has(quick) })
    }

    @Test
    fun pictureWithoutTextSaysSo() {
        val d = open()
        pick(d, picture())
        assertTrue(d.texts().toString(), d.waitFor(60_000) { d.has("没有识别到文字") })
    }

    private fun open(): ScreenDriver {
        System.setProperty("java.awt.headless", "true")
        val d = ScreenDriver.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        d.passWalkThrough()
        d.click("云端")
        d.click("拍照翻译")
        assertTrue(d.texts().toString(), d.waitFor { d.has("相册") })
        return d
    }

    /** Taps the gallery button and answers the picker with [file]. */
    private fun pick(d: ScreenDriver, file: File) {
        d.click("相册")
        val activity = shadowOf(d.activity)
        val asked = activity.nextStartedActivityForResult.intent
        activity.receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        d.idle()
    }

    /** A white PNG with [lines] printed in black in [font], one under another. */
    private fun picture(vararg lines: String, font: String = "DejaVu Sans"): File {
        val image = BufferedImage(900, 120 + 80 * lines.size, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.font = Font(font, Font.PLAIN, 36)
        lines.forEachIndexed { i, line -> g.drawString(line, 40, 100 + 60 * i) }
        g.dispose()
        return File.createTempFile("photo", ".png").also { ImageIO.write(image, "png", it) }
    }
}
