package com.ka1.launcher

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ka1.app.MainActivity
import com.ka1.app.core.AppConfig
import com.ka1.stubs.StubServers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Drives the composed UI under Robolectric without ui-test: reads the semantics tree of every
 * Compose root on screen, clicks and types through semantics actions, and idles the main looper so
 * recomposition and frame callbacks run.
 */
class ScreenDriver(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()

    /** Runs the main looper for [ms] of simulated time, one frame at a time. */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun idle(ms: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        // Nothing draws under Robolectric, so Compose's layout (and the lazy items it composes) is
        // run by hand after each frame.
        repeat((ms / FRAME_MS).toInt().coerceAtLeast(1)) {
            looper.idleFor(Duration.ofMillis(FRAME_MS))
            composeRoots().forEach { it.measureAndLayoutForTest() }
        }
        looper.idle()
    }

    /** Idles until [predicate] holds, letting background threads (network, engines) run in between. */
    fun waitFor(timeoutMs: Long = 10_000, predicate: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle(FRAME_MS)
            if (predicate()) return true
            Thread.sleep(10)
        }
        return predicate()
    }

    /** Every semantics node (unmerged) of every window's Compose root, in tree order. */
    fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        composeRoots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** The texts, editable texts and content descriptions on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap(::labels)

    fun has(text: String): Boolean = texts().any { it.contains(text) }

    /** Clicks the control showing [label] (text, content description or test tag): exact match first, then contained. */
    fun click(label: String) {
        val all = nodes()
        val node = all.firstOrNull { n -> labels(n).any { it == label } || n.tag() == label }
            ?: all.firstOrNull { n -> labels(n).any { it.contains(label) } }
            ?: error("「$label」不在屏幕上：${texts()}")
        clickNode(node)
    }

    /** Clicks [node] through its nearest clickable node (itself or an ancestor), then idles. */
    fun clickNode(node: SemanticsNode) {
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        val action = n?.config?.getOrNull(SemanticsActions.OnClick)?.action
            ?: error("「${(labels(node) + listOfNotNull(node.tag())).joinToString()}」不可点击")
        action()
        idle()
    }

    /** Replaces the text of the editable field labelled [into] (or the first one) with [text]. */
    fun type(text: String, into: String? = null) {
        val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
            .firstOrNull { n -> into == null || labels(n).any { it.contains(into) } || n.tag() == into }
            ?: error("没有可输入的文本框：${texts()}")
        field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        idle()
    }

    /** Draws the activity window into a PNG (needs `@GraphicsMode(NATIVE)` for real pixels). */
    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun labels(n: SemanticsNode): List<String> = buildList {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
        n.config.getOrNull(SemanticsProperties.EditableText)?.let { add(it.text) }
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.let { addAll(it) }
    }.filter { it.isNotBlank() }

    private fun SemanticsNode.tag(): String? = config.getOrNull(SemanticsProperties.TestTag)

    /** Compose roots of the activity and of any dialog or popup window above it. */
    private fun composeRoots(): List<ViewRootForTest> {
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.ifEmpty { listOf(activity.window.decorView) }
        val out = ArrayList<ViewRootForTest>()
        fun find(v: View) {
            if (v is ViewRootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        windows.forEach(::find)
        return out
    }

    companion object {
        private const val FRAME_MS = 16L

        /**
         * Starts the stand-in servers and points AppConfig at them, then returns KaApp, created on
         * first use (see robolectric.properties), so its onCreate calls the stand-ins.
         */
        fun startApp(): Application {
            val urls = StubServers.start()
            AppConfig.apiBaseURL = urls.apiBaseURL
            AppConfig.asrWsUrl = urls.asrWsUrl
            AppConfig.appVersionURL = urls.appVersionURL
            return RuntimeEnvironment.getApplication()
        }

        /** [startApp], then MainActivity with the microphone granted. */
        fun launch(): ScreenDriver {
            shadowOf(startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            return ScreenDriver(Robolectric.buildActivity(MainActivity::class.java).setup()).also { it.idle(500) }
        }
    }
}
